/*
 * Every level method asks ConfigurationImpl for useLog on each call, so a configuration change
 * applies from the next line on, and trace builds its prefix only after that check has passed; the
 * tag reaches android.util.Log unchanged.
 */
package com.zalvovan;

import com.zalvovan.core.ConfigurationImpl;

/**
 * The SDK's log: writes through android.util.Log only while the configuration's useLog is on.
 * With useTraceLog, each line starts with the caller's class, method and line.
 */
public final class Log {
    /**
     * Public and static, so any caller can switch the caller prefix on or off at runtime; off by
     * default.
     */
    public static boolean useTraceLog = false;

    private Log() { }

    public static void v(String tag, String msg) {
        if (enabled()) android.util.Log.v(tag, trace(msg));
    }

    public static void d(String tag, String msg) {
        if (enabled()) android.util.Log.d(tag, trace(msg));
    }

    public static void i(String tag, String msg) {
        if (enabled()) android.util.Log.i(tag, trace(msg));
    }

    public static void w(String tag, String msg) {
        if (enabled()) android.util.Log.w(tag, trace(msg));
    }

    public static void e(String tag, String msg) {
        if (enabled()) android.util.Log.e(tag, trace(msg));
    }

    private static boolean enabled() {
        return ConfigurationImpl.getInstance().getUseLog();
    }

    private static String trace(String msg) {
        if (!useTraceLog) {
            return msg;
        }
        // [0] getStackTrace, [1] trace, [2] the level method, [3] its caller
        StackTraceElement caller = Thread.currentThread().getStackTrace()[3];
        return "[" + caller.getClassName() + "." + caller.getMethodName() + ":" + caller.getLineNumber() + "] " + msg;
    }
}
