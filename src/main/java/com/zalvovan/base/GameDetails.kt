/*
 * Writes one string per call into the private "ZalvovanGameDetails" preferences; apply returns
 * before the write reaches disk, and a null value removes the key.
 */
package com.zalvovan.base

import android.content.Context

/**
 * Details of the game that the SDK keeps, such as the chosen language, in preferences.
 */
object GameDetails {
    private const val PREF_NAME = "ZalvovanGameDetails"

    fun set(context: Context, key: String, value: String?) {
        context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply()
    }
}
