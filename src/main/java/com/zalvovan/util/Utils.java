/*
 * Static helpers over the Android framework for drawable lookup, manifest permissions, the Android
 * ID and the clock; the private constructor keeps the class from being instantiated.
 */
package com.zalvovan.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;

import java.util.Arrays;

public final class Utils {
    private Utils() { }

    /**
     * Returns the id of the app's drawable with that name, or 0 when there is none.
     */
    public static int getDrawableId(Context context, String name) {
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    /**
     * True when the app's manifest asks for the permission.
     */
    public static boolean checkPermission(Context context, String permission) {
        try {
            // This reads the permissions the manifest lists, not whether the user granted them; an
            // app with no uses-permission entries gets a null array, hence the check.
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            return info.requestedPermissions != null && Arrays.asList(info.requestedPermissions).contains(permission);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static String getAndroidID(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static long getCurrentTimeMillis() {
        return System.currentTimeMillis();
    }
}
