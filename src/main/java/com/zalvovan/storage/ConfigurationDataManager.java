/*
 * Reads and writes strings in the private "ZalvovanConfiguration" preferences, opened from the
 * passed context on every call; a getter returns null when its key was never written. Writes use
 * apply, so they reach disk later but the next get in this process sees them at once. The custom
 * configuration is only read here, never written.
 */
package com.zalvovan.storage;

import android.content.Context;

/**
 * Stored configuration: the chosen language, the device's default language and the custom
 * (dynamic) configuration string, such as "zone=dev&useLog=true".
 */
public final class ConfigurationDataManager {
    private static final String PREF_NAME = "ZalvovanConfiguration";
    private static final String KEY_LANGUAGE = "language";
    private static final String KEY_DEFAULT_LANGUAGE = "defaultLanguage";
    private static final String KEY_CUSTOM_CONFIGURATION = "customConfiguration";

    private ConfigurationDataManager() { }

    private static String get(Context context, String key) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getString(key, null);
    }

    private static void set(Context context, String key, String value) {
        // A null value removes the key, so the matching getter returns null again.
        context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    public static String getLanguage(Context context) {
        return get(context, KEY_LANGUAGE);
    }

    public static void setLanguage(Context context, String language) {
        set(context, KEY_LANGUAGE, language);
    }

    public static String getDefaultLanguage(Context context) {
        return get(context, KEY_DEFAULT_LANGUAGE);
    }

    public static void setDefaultLanguage(Context context, String language) {
        set(context, KEY_DEFAULT_LANGUAGE, language);
    }

    public static String getCustomConfiguration(Context context) {
        return get(context, KEY_CUSTOM_CONFIGURATION);
    }
}
