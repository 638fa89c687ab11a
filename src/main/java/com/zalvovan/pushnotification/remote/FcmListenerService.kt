/*
 * Supplies only the two hooks below; receiving and showing messages otherwise follows
 * AbstractFcmListenerService.
 */
package com.zalvovan.pushnotification.remote

import android.content.Intent
import com.google.firebase.messaging.RemoteMessage

/**
 * The app's FCM service. The game gives no intent of its own, so an in-game push is shown and
 * opened like a notice.
 */
class FcmListenerService : AbstractFcmListenerService() {
    override fun getIntent(message: RemoteMessage): Intent? = null

    override fun inGameNotification(message: RemoteMessage) = noticeNotification(message)
}
