/*
 * Hosts the Unity player activity and connects it to the NmssSa instance and to DeepLink. On
 * create it reads the app version name, initialises NmssSa with a callback that forwards each
 * detection code to the ZalvovanSecurity game object, marks the window and Unity's surface views
 * as secure, and hands the launch intent to DeepLink. Pause and resume are relayed to NmssSa.
 * getCertValue lets callers request a value that arrives later through OnCertValue rather than as
 * a return value.
 */
package com.zalvovan.btsw;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceView;
import android.view.WindowManager;

import androidx.multidex.MultiDex;

import com.zalvovan.unity.NMGUnityPlayerActivity;
import com.unity3d.player.UnityPlayer;

import nmss.app.NmssSa;

public class MainActivity extends NMGUnityPlayerActivity {
    private static final String TAG = "BTSW";

    public static final String SECURITY_GAMEOBJECT_NAME	= "ZalvovanSecurity";
    public static final String SECURITY_DETECT_CALLBACK_METHOD_NAME = "OnDetectNotify";
    public static final String SECURITY_GET_CERT_VALUE_CALLBACK_METHOD_NAME = "OnCertValue";

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex is installed right after the base context is attached and before onCreate runs,
        // so classes in secondary dex files can load.
        MultiDex.install(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String appVersion= null;

        try {
            appVersion = getApplicationContext().getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "not found version.");
            // Falls back to an empty version string so NmssSa init still runs when the package
            // lookup fails.
            appVersion = "";
        }

        NmssSa.getInstObj().init(this, new NmssSa.DetectCallBack() {
            @Override
            public void InitCallbackStrings() {
                NmssSa.getInstObj().SetMessageBoxOff();
            }

            @Override
            public void onDetectNotify(int what, String arg2) {
                Log.d(TAG, String.format("on detect notify, %d, %s", what, arg2));
                // Only the detection code reaches Unity, as decimal text (for example 3 becomes
                // "3"); arg2 is only logged.
                SendMessage(MainActivity.SECURITY_GAMEOBJECT_NAME, MainActivity.SECURITY_DETECT_CALLBACK_METHOD_NAME, Integer.toString(what));
            }
        }, appVersion);

        setPreventCapture();

        DeepLink.getInstance().process(getIntent());
    }

    private void setPreventCapture() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);

        // SurfaceView.setSecure exists from API 17, so older devices get only the window flag;
        // only direct children of mUnityPlayer are checked.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            for(int i = 0; i < mUnityPlayer.getChildCount(); i++) {
                if(mUnityPlayer.getChildAt(i) instanceof SurfaceView) {
                    ((SurfaceView) mUnityPlayer.getChildAt(i)).setSecure(true);
                }
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        DeepLink.getInstance().process(getIntent());
    }

    @Override
    protected void onResume(){
        // NmssSa is resumed, and below paused, before the superclass handles the lifecycle event.
        NmssSa.getInstObj().onResume();
        super.onResume();
    }

    @Override
    protected void onPause(){
        NmssSa.getInstObj().onPause();
        super.onPause();
    }

    private static void SendMessage(final String gameObject, final String methodName, final String msg) {
        // The send is posted to the UI thread of UnityPlayer.currentActivity, so callers on any
        // thread, such as getCertValue's worker, can use it, but a current activity must exist.
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                UnityPlayer.UnitySendMessage(gameObject, methodName, msg);
            }
        });
    }

    public static void getCertValue(final String token) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Each call starts a new thread for the NmssSa lookup, and the result reaches
                // Unity asynchronously through SendMessage.
                MainActivity.SendMessage(MainActivity.SECURITY_GAMEOBJECT_NAME, MainActivity.SECURITY_GET_CERT_VALUE_CALLBACK_METHOD_NAME, NmssSa.getInstObj().getCertValue(token));
            }
        }).start();
    }
}
