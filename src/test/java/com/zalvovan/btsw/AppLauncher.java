/*
 * Runs the single launch method through JUnitCore, so the Robolectric runner builds its Android
 * environment first, prints any failure traces, and exits with the result. launch creates the
 * manifest's startup provider, resolves which activity to start, runs it through setup, prints its
 * window flag, configuration and on-screen texts, and then pauses it.
 */
package com.zalvovan.btsw;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.startup.InitializationProvider;

import com.zalvovan.core.ConfigurationImpl;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start command (README): Android's part under Robolectric. It starts the launcher activity, or
 * the activity named by -Dactivity through an explicit intent, takes it through create, resume and
 * pause, and prints its state. Not a test: the test run does not pick it up.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    public static void main(String[] args) {
        // Going through JUnitCore lets the RobolectricTestRunner named on the class set up the
        // sandbox that launch needs; Request.method restricts the run to launch.
        Result result = new JUnitCore().run(Request.method(AppLauncher.class, "launch"));
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        // Exit status 0 means launch completed without an assertion or exception; 1 means it
        // failed.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void launch() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Android creates the manifest's content providers when the process starts; Robolectric does not.
        Robolectric.setupContentProvider(InitializationProvider.class, app.getPackageName() + ".androidx-startup");

        String name = System.getProperty("activity", "");
        // An empty property or the main activity's own name uses the real launch intent with its
        // action and category. Any other name gets a bare explicit intent.
        Intent intent = name.isEmpty() || name.equals(MainActivity.class.getName())
                ? app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                : new Intent().setClassName(app, name);
        System.out.println("start: " + intent);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        // Idling lets work posted during create and resume finish before the state below is
        // printed.
        ShadowLooper.idleMainLooper();
        Activity activity = controller.get();

        System.out.println("resumed: " + activity.getClass().getName());
        System.out.println("FLAG_SECURE: " + ((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0));
        // Configuration is printed only for MainActivity, the one activity whose launch is
        // expected to load it.
        if (activity instanceof MainActivity) {
            System.out.println("configuration: " + ConfigurationImpl.getInstance()
                    + " effective gameCode=" + ConfigurationImpl.getInstance().getGameCode()
                    + " zone=" + ConfigurationImpl.getInstance().getZone()
                    + " useLog=" + ConfigurationImpl.getInstance().getUseLog());
        }
        // The walk starts at the content root, so only the activity's own views are printed, not
        // window decor.
        printTexts(activity.findViewById(android.R.id.content));

        // Pausing after the prints lets the run exercise the pause path of the activity under
        // inspection.
        controller.pause();
        System.out.println("paused: " + activity.getClass().getName());
    }

    private static void printTexts(View view) {
        // A TextView is printed with its class, resource entry name and text. A ViewGroup is
        // walked depth-first in child order, and other views are skipped.
        if (view instanceof TextView) {
            System.out.println(view.getClass().getSimpleName() + " "
                    + view.getResources().getResourceEntryName(view.getId()) + ": " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
