/*
 * Opens the preferences once per instance; PushNotificationHelper reaches the same file through
 * PREF_NAME to keep its notification counter. saveRegistrationId stores with apply, which returns
 * before the write reaches disk, and a null id removes the key.
 */
package com.zalvovan.pushnotification.impl

import android.content.Context

/**
 * Stored push settings: the foreground switches (on unless stored off) and the FCM registration id.
 */
class PushNotificationDataManager(context: Context) {
    private val prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)

    fun enabledForegroundGameNotification() = prefs.getBoolean(KEY_FOREGROUND_GAME, true)

    fun enabledForegroundNoticeNotification() = prefs.getBoolean(KEY_FOREGROUND_NOTICE, true)

    fun saveRegistrationId(registrationId: String?) {
        prefs.edit().putString(KEY_REGISTRATION_ID, registrationId).apply()
    }

    companion object {
        const val PREF_NAME = "ZalvovanPushNotification"
        const val KEY_FOREGROUND_GAME = "foregroundGameNotification"
        const val KEY_FOREGROUND_NOTICE = "foregroundNoticeNotification"
        const val KEY_REGISTRATION_ID = "registrationId"
    }
}
