/*
 * Sets up the default channel, hands out notification ids and builds NotificationCompat builders
 * for single notifications and for their group summary; both use GROUP_KEY, so the system bundles
 * them under the summary. makeNotificationStyle chooses the expanded style that makeNotification
 * then takes.
 */
package com.zalvovan.pushnotification.impl

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import androidx.core.app.NotificationCompat
import com.zalvovan.pushnotification.PushNotificationPayload
import com.zalvovan.util.Utils

/**
 * Builds the push notifications on the SDK's default channel.
 */
object PushNotificationHelper {
    const val DEFAULT_CHANNEL_ID = "zalvovan_default_channel"
    private const val GROUP_KEY = "com.zalvovan.pushnotification.GROUP"
    private const val PREF_KEY_NOTIFICATION_ID = "notificationId"

    fun createDefaultChannel(context: Context) {
        // Channels exist only from API 26, so older systems skip this; calling it again with the
        // same id keeps the importance the user has set for the channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val name = context.applicationInfo.loadLabel(context.packageManager)
            context.getSystemService(NotificationManager::class.java)!!
                .createNotificationChannel(NotificationChannel(DEFAULT_CHANNEL_ID, name, NotificationManager.IMPORTANCE_HIGH))
        }
    }

    /** Whether the user left the default channel on; null where there are no channels. */
    fun areDefaultChannelEnabled(context: Context): Boolean? {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return null
        // Also null when createDefaultChannel has not run yet; a channel the user switched off has
        // importance NONE and gives false.
        val channel = context.getSystemService(NotificationManager::class.java)!!.getNotificationChannel(DEFAULT_CHANNEL_ID) ?: return null
        return channel.importance != NotificationManager.IMPORTANCE_NONE
    }

    /** A new id for each notification, kept across restarts. */
    @Synchronized
    fun nextNotificationId(context: Context): Int {
        val prefs = context.getSharedPreferences(PushNotificationDataManager.PREF_NAME, Context.MODE_PRIVATE)
        // Starts at 1 and counts up across restarts; the lock on this object and the synchronous
        // commit mean two calls in one process do not read the same stored value. Past
        // Int.MAX_VALUE the sum wraps to Int.MIN_VALUE.
        val id = prefs.getInt(PREF_KEY_NOTIFICATION_ID, 0) + 1
        prefs.edit().putInt(PREF_KEY_NOTIFICATION_ID, id).commit()
        return id
    }

    fun makeNotificationStyle(payload: PushNotificationPayload): NotificationCompat.Style? {
        val image = payload.imageBitmap
        return when {
            // Type 10 wins whatever the image; types 1 and 2 get a picture only with a loaded
            // bitmap and otherwise fall to null, the plain layout, as every other type does. So
            // type 2 without imageBitmap gives null, and type 10 expands to bigTitle and
            // bigMessage.
            payload.type == 10 -> NotificationCompat.BigTextStyle().setBigContentTitle(payload.bigTitle).bigText(payload.bigMessage)
            (payload.type == 1 || payload.type == 2) && image != null ->
                NotificationCompat.BigPictureStyle().bigPicture(image).setBigContentTitle(payload.title).setSummaryText(payload.message)
            else -> null
        }
    }

    fun makeNotification(context: Context, style: NotificationCompat.Style?, payload: PushNotificationPayload): NotificationCompat.Builder =
        NotificationCompat.Builder(context, DEFAULT_CHANNEL_ID)
            .setSmallIcon(Utils.getDrawableId(context, "push_icon"))
            .setContentTitle(payload.title)
            .setContentText(payload.message)
            .setLargeIcon(payload.largeIconBitmap)
            .setStyle(style)
            .setAutoCancel(true)
            .setGroup(GROUP_KEY)

    fun makeGroupNotification(context: Context, payload: PushNotificationPayload): NotificationCompat.Builder =
        NotificationCompat.Builder(context, DEFAULT_CHANNEL_ID)
            .setSmallIcon(Utils.getDrawableId(context, "push_icon"))
            .setContentTitle(payload.title)
            .setAutoCancel(true)
            .setGroup(GROUP_KEY)
            .setGroupSummary(true)
}
