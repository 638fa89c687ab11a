/*
 * Reads the session values from the private "ZalvovanSession" preferences through the application
 * context that ActivityManager holds; every getter goes through get with a fixed key, so each
 * returns null both when that context is not set yet and when the key was never written. Nothing
 * in this class writes those keys.
 */
package com.zalvovan.core;

import android.content.Context;

/**
 * The signed-in player's session values that the SDK stores; each is null until stored.
 */
public class SessionImpl {
    private static final String PREF_NAME = "ZalvovanSession";

    private static class SessionImplHolder {
        static final SessionImpl instance = new SessionImpl();
    }

    private SessionImpl() { }

    public static SessionImpl getInstance() {
        return SessionImplHolder.instance;
    }

    private String get(String key) {
        Context context = ActivityManager.getInstance().getApplicationContext();
        // Before any setApplicationContext call, such as the one in
        // NMGUnityPlayerActivity.onCreate, there is no context to open the preferences with.
        if (context == null) {
            return null;
        }
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getString(key, null);
    }

    public String getPlayerID() {
        return get("playerId");
    }

    public String getWorld() {
        return get("world");
    }

    public String getRegion() {
        return get("region");
    }

    public String getJoinedCountryCode() {
        return get("joinedCountryCode");
    }

    public String getCountryCode() {
        return get("countryCode");
    }

    public String getDeviceKey() {
        return get("deviceKey");
    }
}
