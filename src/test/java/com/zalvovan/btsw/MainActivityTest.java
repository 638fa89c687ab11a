/*
 * Tests MainActivity under Robolectric: the secure window and surface flags, the configuration it
 * loads, when the security SDK is told about resume and pause, and how SDK callbacks and deep
 * links reach Unity. Messages meant for Unity show up as printed lines, so captureUnity redirects
 * System.out into the unity buffer before each test and restore puts it back afterwards. unityGot
 * parses that buffer, and awaitUnity keeps idling the main looper until an asynchronous answer
 * arrives.
 */
package com.zalvovan.btsw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.zalvovan.core.ActivityManager;
import com.zalvovan.core.ConfigurationImpl;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import nmss.app.NmssSa;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Collects everything printed during a test. unityGot scans it, and reset clears it between
     * two expected answers.
     */
    private final ByteArrayOutputStream unity = new ByteArrayOutputStream();
    private PrintStream stdout;

    @Before
    public void captureUnity() {
        stdout = System.out;
        // Autoflush makes each printed line land in the buffer at once, so a poll never misses a
        // line that was already written.
        System.setOut(new PrintStream(unity, true));
    }

    @After
    public void restore() {
        System.setOut(stdout);
    }

    private Intent launcher() {
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    /**
     * Returns the text between the opening parenthesis and the final character of the first
     * matching line, or null if none matches. For example, "UnitySendMessage
     * ZalvovanSecurity.OnDetectNotify(0)" gives "0".
     */
    private String unityGot(String method) {
        String prefix = "UnitySendMessage ZalvovanSecurity." + method + "(";
        for (String line : unity.toString().split("\n")) {
            if (line.startsWith(prefix)) {
                return line.substring(prefix.length(), line.length() - 1);
            }
        }
        return null;
    }

    /** The SDK answers on its own thread, which posts to the main looper: run it until the message comes. */
    private String awaitUnity(String method) throws Exception {
        // Polls every 5 ms for at most 5 s. On timeout it returns null, which fails the equality
        // check of the caller.
        for (long end = System.currentTimeMillis() + 5000; unityGot(method) == null && System.currentTimeMillis() < end; ) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return unityGot(method);
    }

    private static String sha256(String text) throws Exception {
        StringBuilder sb = new StringBuilder();
        // Two lowercase hex digits per byte, giving a 64-character string to compare with what the
        // SDK reports.
        for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    @Test
    public void launchSecuresWindowLoadsConfigurationAndTellsSecuritySdk() {
        // ConfigurationImpl is a singleton shared across tests, so both values are cleared first.
        // That way the assertions below prove the launch loaded them.
        ConfigurationImpl.getInstance().setGameCode(null);
        ConfigurationImpl.getInstance().setZone(null);
        // Activity.onResume/onPause (the superclass) report to these callbacks: the SDK must have been told already.
        List<String> sdkCallsSeenBySuper = new ArrayList<>();
        ((Application) app).registerActivityLifecycleCallbacks((Application.ActivityLifecycleCallbacks) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[] {Application.ActivityLifecycleCallbacks.class}, (proxy, method, args) -> {
                    // When super's lifecycle dispatch reaches this callback, it records the latest
                    // NmssSa log message, or "none". This shows what the SDK had already been told
                    // at that moment.
                    if (method.getName().equals("onActivityResumed") || method.getName().equals("onActivityPaused")) {
                        List<ShadowLog.LogItem> sdk = ShadowLog.getLogsForTag("NmssSa");
                        sdkCallsSeenBySuper.add(sdk.isEmpty() ? "none" : sdk.get(sdk.size() - 1).msg);
                    }
                    return null;
                }));
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launcher()).setup();
        MainActivity activity = controller.get();

        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0);
        ViewGroup player = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        SurfaceView surface = (SurfaceView) player.getChildAt(0);
        // The surface's own secure bit is read reflectively, because the window flag alone does
        // not show that the surface was marked.
        assertTrue(((int) ReflectionHelpers.getField(surface, "mSurfaceFlags") & 0x80 /* SurfaceControl.SECURE */) != 0);
        assertEquals("btsw", ConfigurationImpl.getInstance().getGameCode());
        assertEquals("dev", ConfigurationImpl.getInstance().getZone());
        // The activity registers itself with the ActivityManager singleton during launch.
        assertSame(activity, ActivityManager.getInstance().getActivity());

        controller.pause();
        // Each super call saw the matching SDK call already logged, so MainActivity informs the
        // SDK before calling super.
        assertEquals(Arrays.asList("onResume", "onPause"), sdkCallsSeenBySuper);
    }

    @Test
    public void detectionReachesUnityWithItsCodeAndNoMessageBox() {
        Robolectric.buildActivity(MainActivity.class, launcher()).setup();

        NmssSa.getInstObj().GetPoint(-1, 5);
        // The SDK's report is posted to the main looper, so it must be idled before Unity's
        // message can be seen.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("0", unityGot("OnDetectNotify"));
        // The code reaches Unity as "0", and no alert dialog is shown.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void certValueReachesUnityOnItsUiThreadPerToken() throws Exception {
        Robolectric.buildActivity(MainActivity.class, launcher()).setup();

        // The caller (here the UI thread) returns before the SDK has answered.
        MainActivity.getCertValue("token-a");
        // Right after the call returns, nothing has reached Unity yet: the answer arrives later,
        // through the main looper.
        assertNull(unityGot("OnCertValue"));
        // The expected value is the SHA-256 of token, package name and version name joined by "|".
        assertEquals(sha256("token-a|com.zalvovan.btsw|1.0"), awaitUnity("OnCertValue"));

        // The buffer is cleared so the second lookup cannot match the first token's line.
        unity.reset();
        MainActivity.getCertValue("token-b");
        assertEquals(sha256("token-b|com.zalvovan.btsw|1.0"), awaitUnity("OnCertValue"));
    }

    @Test
    public void failedVersionLookupGivesTheSdkAnEmptyVersion() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launcher());
        // Removing the package before setup makes the version lookup fail during creation.
        shadowOf(app.getPackageManager()).removePackage(app.getPackageName());
        controller.setup();

        MainActivity.getCertValue("token-a");
        // The version field is empty, but the package name is still present, so only the version
        // part degrades.
        assertEquals(sha256("token-a|com.zalvovan.btsw|"), awaitUnity("OnCertValue"));
    }

    @Test
    public void deepLinksFromLaunchAndNewIntentAreReadOnce() {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("nmbtsw://event?id=7"));
        // The target is taken from whichever activity resolves the VIEW intent, so the link
        // arrives through that manifest entry.
        view.setClassName(app, app.getPackageManager().resolveActivity(view, 0).activityInfo.name);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, view).setup();

        assertEquals("id=7", DeepLink.getDeepLink("event"));
        // A deep link is consumed when read, and a second read of the same host returns "".
        assertEquals("", DeepLink.getDeepLink("event"));

        // A link delivered to a running activity through a new intent is stored the same way as
        // one given at launch.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("nmbtsw://gift?code=A1")));
        assertEquals("code=A1", DeepLink.getDeepLink("gift"));
        assertEquals("", DeepLink.getDeepLink("gift"));
    }

    @Test
    public void linksOfOtherSchemesOrWithoutHostOrQueryAreIgnoredAndNewestWins() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launcher()).setup();
        DeepLink.getDeepLink("event");
        // These links are rejected in turn: a foreign scheme, an empty host, no query, and no
        // scheme at all.
        for (String link : new String[] {"https://event?id=1", "nmbtsw:///event?id=2", "nmbtsw://event", "event?id=3"}) {
            controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        }
        // A matching link is still ignored when the action is not ACTION_VIEW.
        controller.newIntent(new Intent(Intent.ACTION_SEND, Uri.parse("nmbtsw://event?id=4")));
        assertEquals("", DeepLink.getDeepLink("event"));
        // A null host returns "" rather than failing.
        assertEquals("", DeepLink.getDeepLink(null));

        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("nmbtsw://event?id=5")));
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("nmbtsw://event?id=6")));
        // When two links arrive for the same host, the later one replaces the earlier one.
        assertEquals("id=6", DeepLink.getDeepLink("event"));
    }
}
