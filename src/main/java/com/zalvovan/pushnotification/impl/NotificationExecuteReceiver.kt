/*
 * Receives the broadcasts built by NotificationExecuteService.getPendingIntent and hands each
 * intent, unchanged, to that service as job work under its JOB_ID. A broadcast that arrives with a
 * null context or intent is logged and dropped.
 */
package com.zalvovan.pushnotification.impl

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import androidx.core.app.JobIntentService

internal class NotificationExecuteReceiver : BroadcastReceiver() {

    companion object {
        private const val TAG = "BroadcastReceiver"
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        Log.d(TAG, "onReceive")

        if (context == null) {
            Log.w(TAG, "context is null")
            return
        }

        if (intent == null) {
            Log.w(TAG, "intent is null")
            return
        }

        JobIntentService.enqueueWork(context, NotificationExecuteService::class.java, NotificationExecuteService.JOB_ID, intent)
    }
}
