/*
 * Stand-in for the security SDK's native protection (README: stand-ins). It runs two checks of its
 * own on what it is given, and reports a detection to the registered DetectCallBack:
 *   code 0: GetPoint got a touch outside the screen, which only an injected (hooked) event gives;
 *   code 1: detectApkIntgError found the running package without a signing certificate
 *           (checkSignature) or not installed under its own name (checkPackage).
 * While message boxes are on (until SetMessageBoxOff), a detection is also shown in a dialog.
 * getCertValue answers the hex SHA-256 of the token, the app's package name and version;
 * a null or empty token gets "".
 */
package nmss.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.DisplayMetrics;
import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class NmssSa {
    private static final String TAG = "NmssSa";
    private static final NmssSa instance = new NmssSa();

    public interface DetectCallBack {
        void onDetectNotify(int code, String value);

        void InitCallbackStrings();
    }

    private Activity activity;
    private DetectCallBack callback;
    private String appVersion;
    private String gameCode;
    private boolean messageBox = true;

    public static NmssSa getInstObj() {
        return instance;
    }

    public void init(Activity activity, DetectCallBack callback, String appVersion) {
        this.activity = activity;
        this.callback = callback;
        this.appVersion = appVersion;
        messageBox = true;
        callback.InitCallbackStrings();
    }

    public void SetMessageBoxOff() {
        messageBox = false;
    }

    public void onResume() {
        Log.d(TAG, "onResume");
    }

    public void onPause() {
        Log.d(TAG, "onPause");
    }

    public String getVersion() {
        return "1.0";
    }

    public void run(String gameCode) {
        this.gameCode = gameCode;
        Log.d(TAG, "run " + gameCode);
    }

    public String getCertValue(String token) {
        if (token == null || token.isEmpty()) {
            return "";
        }
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(
                    (token + "|" + activity.getPackageName() + "|" + appVersion).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public void GetPoint(float x, float y) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        if (x < 0 || y < 0 || x > metrics.widthPixels || y > metrics.heightPixels) {
            detect(0, "touch outside the screen: " + x + ", " + y);
        }
    }

    public void detectApkIntgError(boolean checkPackage, boolean checkSignature) {
        PackageInfo info;
        try {
            info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), PackageManager.GET_SIGNING_CERTIFICATES);
        } catch (PackageManager.NameNotFoundException e) {
            if (checkPackage) {
                detect(1, "package not installed: " + activity.getPackageName());
            }
            return;
        }
        if (checkSignature && (info.signingInfo == null || info.signingInfo.getApkContentsSigners().length == 0)) {
            detect(1, "package not signed: " + info.packageName);
        }
    }

    private void detect(final int code, final String value) {
        Log.w(TAG, "detect " + code + " " + value + " (game " + gameCode + ")");
        if (messageBox) {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    new AlertDialog.Builder(activity).setMessage(value).setPositiveButton(android.R.string.ok, null).show();
                }
            });
        }
        callback.onDetectNotify(code, value);
    }
}
