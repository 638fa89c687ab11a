/*
 * Handles taps on and dismissals of push notifications. getPendingIntent wraps a type, a push id
 * and an optional game code, A/B value and target intent in a broadcast PendingIntent for
 * NotificationExecuteReceiver, which queues the intent back here. onHandleWork then logs a click
 * or a dismissal through PushNotificationLog, and for a tap it also opens the app.
 */
package com.zalvovan.pushnotification.impl

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import androidx.core.app.JobIntentService
import com.zalvovan.core.ActivityManager

internal class NotificationExecuteService : JobIntentService() {

    companion object {
        private const val TAG = "JobIntentService"

        const val JOB_ID = 920725

        const val TYPE_OPEN = 1
        const val TYPE_DISMISS = 2

        fun getPendingIntent(
            context: Context, type: Int, requestCode: Int, gameCode: String?, pushId: String, abTest: Int?,
            executeIntent: Intent? = null
        ): PendingIntent {
            val intent = Intent(context, NotificationExecuteReceiver::class.java).apply {
                putExtra("type", type)
                putExtra("pushId", pushId)
                gameCode?.let {
                    putExtra("gameCode", it)
                }
                abTest?.let {
                    putExtra("abTest", it)
                }
                executeIntent?.let {
                    putExtra("executeIntent", it)
                }
            }

            // An open intent reuses a matching PendingIntent and updates its extras, while a
            // dismiss intent cancels any existing one and creates a new one.
            val flag: Int = if (type == TYPE_OPEN) {
                PendingIntent.FLAG_UPDATE_CURRENT
            } else {
                PendingIntent.FLAG_CANCEL_CURRENT
            }
            return PendingIntent.getBroadcast(context, requestCode, intent, flag)
        }
    }

    override fun onHandleWork(intent: Intent) {
        Log.d(TAG, "onHandleWork $intent")

        val instance = ActivityManager.getInstance()
        // Set before any logging, because the default logger context reads the application context
        // from ActivityManager for the udid field.
        instance.setApplicationContext(applicationContext)

        // A missing type reads as -1 and falls to the unknown branch, which does nothing.
        val type = intent.getIntExtra("type", -1)
        when (type) {
            TYPE_OPEN -> {
                Log.d(TAG, "INTENT_TYPE_OPEN")

                val bundle = intent.extras
                bundle?.let { bundle ->
                    sendClickLog(bundle)

                    // A supplied target intent is started instead of the launcher. Because let is
                    // inline, the return exits onHandleWork, so the launcher fallback runs only
                    // when no target intent was attached.
                    val executeIntent = intent.getParcelableExtra<Intent>("executeIntent")
                    executeIntent?.let { executeIntent ->
                        startActivity(executeIntent)
                        return
                    } ?: run {
                        val launcherIntent = packageManager.getLaunchIntentForPackage(packageName)
                        launcherIntent?.let {
                            startActivity(it)
                        }
                    }
                }
            }
            TYPE_DISMISS -> {
                Log.d(TAG, "INTENT_TYPE_DISMISS")

                val bundle = intent.extras
                bundle?.let {
                    sendDismissLog(it)
                }
            }
            else -> {
                Log.d(TAG, "INTENT_TYPE_UNKNOWN")
            }
        }
    }

    private fun sendClickLog(bundle: Bundle) {
        // Without a game code nothing is logged, and a missing push id is sent as "0".
        val gameCode: String = bundle.getString("gameCode", null) ?: return

        val pushId = bundle.getString("pushId", "0")
        // containsKey keeps an absent A/B value as null, since getInt alone would report 0. This
        // matches getPendingIntent, which adds the extra only when it is non-null.
        val abTest: Int? = if(bundle.containsKey("abTest")) bundle.getInt("abTest") else null

        PushNotificationLog.clickNotification(gameCode, pushId, abTest)
    }

    private fun sendDismissLog(bundle: Bundle) {
        val gameCode = bundle.getString("gameCode", null) ?: return

        val pushId = bundle.getString("pushId", "0")
        val abTest: Int? = if(bundle.containsKey("abTest")) bundle.getInt("abTest") else null

        PushNotificationLog.dismissNotification(gameCode, pushId, abTest)
    }
}
