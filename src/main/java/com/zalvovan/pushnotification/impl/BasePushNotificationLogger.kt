/*
 * Gives push-notification log entries a shared context map. Each call to makeDefaultContext reads
 * the current session, configuration and device identifier and keys every value through
 * LogConst.contextKey.
 */
package com.zalvovan.pushnotification.impl

import com.zalvovan.Configuration
import com.zalvovan.core.ActivityManager
import com.zalvovan.core.ConfigurationImpl
import com.zalvovan.core.SessionImpl
import com.zalvovan.logger.LogConst
import com.zalvovan.logger.LogContext
import com.zalvovan.logger.Logger
import com.zalvovan.util.Utils

/**
 * A non-null tag yields a tagged logger, while the PushNotificationLogger singleton uses the
 * default null.
 */
open class BasePushNotificationLogger(tag: String? = null) : Logger(tag, LogContext("PushNotification", "4.7.0.2.2")) {

    override fun makeDefaultContext(): HashMap<String, Any?>? {
        var zone = Configuration.getZone()
        // Zone names are matched ignoring case: dev becomes cp-dev, real becomes prod, and any
        // other value passes through unchanged.
        if (zone.equals("dev", true)) zone = "cp-dev"
        else if (zone.equals("real", true)) zone = "prod"

        return hashMapOf(
            LogConst.contextKey("playerId") to SessionImpl.getInstance().getPlayerID(),
            LogConst.contextKey("worldId") to SessionImpl.getInstance().getWorld(),
            LogConst.contextKey("region") to SessionImpl.getInstance().getRegion(),
            LogConst.contextKey("zone") to zone,
            LogConst.contextKey("language") to ConfigurationImpl.getInstance().getLanguage(),
            LogConst.contextKey("joinedCountryCode") to SessionImpl.getInstance().getJoinedCountryCode(),
            LogConst.contextKey("countryCode") to SessionImpl.getInstance().getCountryCode(),
            LogConst.contextKey("gameCode") to ConfigurationImpl.getInstance().getGameCode(),
            LogConst.contextKey("udid") to Utils.getAndroidID(ActivityManager.getInstance().getApplicationContext()),
        )
    }
}
