/*
 * Gives static read access to the SDK configuration: zone and game code are fetched from the
 * ConfigurationImpl singleton on every call, so they follow any later change there, while the SDK
 * version is a constant.
 */
package com.zalvovan;

import android.text.TextUtils;

import com.zalvovan.core.ConfigurationImpl;

/**
 * Static access to the SDK's effective configuration.
 */
public final class Configuration {
    private static final String SDK_VERSION = "4.7.0";

    /**
     * SDK distribution type, written as SDKType in nmconfiguration.xml.
     */
    public enum SDKType {
        Default,
        NChina;

        /**
         * Maps the xml text to a type, ignoring case. Unknown or empty text gives Default.
         */
        public static SDKType get(String name) {
            // A null or empty name fails the check for every value and falls through to Default;
            // otherwise the name is trimmed first, so " nchina " matches NChina.
            for (SDKType type : values()) {
                if (!TextUtils.isEmpty(name) && type.name().equalsIgnoreCase(name.trim())) {
                    return type;
                }
            }
            return Default;
        }
    }

    private Configuration() { }

    public static String getZone() {
        return ConfigurationImpl.getInstance().getZone();
    }

    public static String getGameCode() {
        return ConfigurationImpl.getInstance().getGameCode();
    }

    public static String getSDKVersion() {
        return SDK_VERSION;
    }
}
