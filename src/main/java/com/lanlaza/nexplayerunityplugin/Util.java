/*
 * Builds the expected path of the engine's native library: the app data directory, then /lib/,
 * then its file name.
 */
package com.lanlaza.nexplayerunityplugin;

import android.content.Context;

public class Util {
    private static final String engine = "libnexplayerengine.so";
    private static final String LOG_TAG = "Util";

    public static String getEnginePath(Context context) {
        return context.getApplicationInfo().dataDir + "/lib/" + engine;
    }
}
