/*
 * Default push-notification logger singleton that also hands out tagged loggers, creating one per
 * tag on the first request and returning the cached instance afterwards.
 */
package com.zalvovan.pushnotification.impl

import java.util.Hashtable

object PushNotificationLogger : BasePushNotificationLogger() {

    const val ERROR_CODE_GET_TOKEN_ERROR = "PUSH_GET_TOKEN_ERROR"

    private val tagLoggerMap = Hashtable<String, BasePushNotificationLogger>()
    fun tag(tag: String): BasePushNotificationLogger {
        var logger = tagLoggerMap[tag]
        if (logger == null) {
            logger = BasePushNotificationLogger(tag)
            tagLoggerMap[tag] = logger
        }
        return logger
    }
}
