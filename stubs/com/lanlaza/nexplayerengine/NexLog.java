/*
 * Stand-in for the video engine SDK's log helper (README: stand-ins): debug lines reach Logcat
 * while Debug is on, errors always.
 */
package com.lanlaza.nexplayerengine;

import android.util.Log;

public class NexLog {
    public static boolean Debug = false;

    public static void d(String tag, String msg) {
        if (Debug) Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
