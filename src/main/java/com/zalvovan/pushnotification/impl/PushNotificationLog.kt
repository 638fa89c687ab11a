/*
 * Each public method sends the same three fields and differs only in the tag passed to
 * PushNotificationLogger, so the tag alone tells receive, foreground, disable, click and dismiss
 * apart.
 */
package com.zalvovan.pushnotification.impl

/**
 * Push events written as monitoring logs, one log each, tagged with the event.
 */
object PushNotificationLog {
    fun receivePush(gameCode: String, pushId: String, abTest: Int?) = log("receive", gameCode, pushId, abTest)

    fun foreground(gameCode: String, pushId: String, abTest: Int?) = log("foreground", gameCode, pushId, abTest)

    fun disable(gameCode: String, pushId: String, abTest: Int?) = log("disable", gameCode, pushId, abTest)

    fun clickNotification(gameCode: String, pushId: String, abTest: Int?) = log("click", gameCode, pushId, abTest)

    fun dismissNotification(gameCode: String, pushId: String, abTest: Int?) = log("dismiss", gameCode, pushId, abTest)

    private fun log(event: String, gameCode: String, pushId: String, abTest: Int?) {
        // hashMapOf accepts the nullable abTest, so the field is handed on even when it is null.
        PushNotificationLogger.tag(event).log(hashMapOf("gameCode" to gameCode, "pushId" to pushId, "abTest" to abTest))
    }
}
