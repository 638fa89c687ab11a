package com.zalvovan.logger

import android.content.Context
import java.util.Calendar

object LoggerUtil {
    /**
     * Returns the time that lies the given number of calendar days (negative: before) from time.
     */
    @JvmStatic
    fun calculateDateAddingDate(context: Context, time: Long, days: Int): Long {
        val calendar = Calendar.getInstance(context.resources.configuration.locales[0])
        calendar.timeInMillis = time
        calendar.add(Calendar.DAY_OF_MONTH, days)
        return calendar.timeInMillis
    }
}
