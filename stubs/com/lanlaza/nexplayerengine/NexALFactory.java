/*
 * Stand-in for the video engine SDK's audio/video layer factory (README: stand-ins): it
 * initialises for any context; the player needs an initialised one.
 */
package com.lanlaza.nexplayerengine;

import android.content.Context;

public class NexALFactory {
    boolean mInitialized;

    public boolean init(Context context, String deviceModel, String renderMode, int logLevel, int option) {
        mInitialized = context != null;
        return mInitialized;
    }

    public void release() {
        mInitialized = false;
    }
}
