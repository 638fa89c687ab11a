/*
 * Each log call becomes one JSON object, holding time, tag, module name and version, then default
 * and caller fields; it is encrypted with AES256, written to its own file, and followed by a
 * request for one SendLogWorker run. config, the file sequence and lastSendLogTime sit in the
 * companion, so every Logger instance in the process shares them.
 */
package com.zalvovan.logger

import android.content.Context
import android.content.pm.PackageManager
import android.util.Log
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.workDataOf
import com.zalvovan.core.ActivityManager
import java.io.File
import java.util.concurrent.atomic.AtomicInteger
import org.json.JSONObject

/**
 * Monitoring logger: each log is stored encoded in its own file under filesDir/_monitoringLog and
 * SendLogWorker uploads the stored files.
 */
open class Logger(private val tag: String?, private val context: LogContext) {

    class Config {
        var validationDay = 7
        var debug = false
    }

    /** Fields that every log of this logger carries. */
    open fun makeDefaultContext(): HashMap<String, Any?>? = null

    /** Records one log with the given fields and schedules its upload. */
    fun log(fields: Map<String, Any?>) {
        val appContext = ActivityManager.getInstance().applicationContext
        // Without a context there is no files directory, so the log is lost, not kept for later.
        if (appContext == null) {
            Log.w(TAG, "no application context, log dropped")
            return
        }
        val time = System.currentTimeMillis()
        val json = JSONObject()
        json.put(LogConst.LOGTIME, time)
        json.put(LogConst.TAG, tag)
        json.put(LogConst.CONTEXT_NAME, context.name)
        json.put(LogConst.CONTEXT_VERSION, context.version)
        // With +, a caller field replaces a default field of the same key, and json.put also
        // replaces the four fields set above, so a field named logTime overrides the time; a null
        // value removes the key from the JSON.
        for ((key, value) in (makeDefaultContext().orEmpty() + fields)) {
            json.put(key, if (value is String) value.replace("\n", LogConst.TEMP_NEWLINE) else value)
        }
        if (config.debug) Log.d(TAG, json.toString())

        val dir = File(appContext.filesDir, "_monitoringLog")
        dir.mkdirs()
        // The name is the time padded to 19 digits followed by the sequence padded to 10, so names
        // sort by time and two logs in one millisecond still differ; time 5 with sequence 12 gives
        // 0000000000000000005 then 0000000012.
        File(dir, String.format("%019d%010d", time, sequence.incrementAndGet())).writeText(AES256.encode(json.toString()))
        enqueueSend(appContext)
    }

    private fun enqueueSend(appContext: Context) {
        val metaData = appContext.packageManager.getApplicationInfo(appContext.packageName, PackageManager.GET_META_DATA).metaData
        val input = workDataOf(
            LogConst.KEY_URL to metaData?.getString(LogConst.META_URL),
            LogConst.KEY_AUTHENTICATE to metaData?.getString(LogConst.META_AUTHORIZATION),
            LogConst.KEY_VALIDATEDAY to config.validationDay
        )
        val request = OneTimeWorkRequest.Builder(SendLogWorker::class.java).setInputData(input).build()
        // KEEP drops this request while a run of that name is still enqueued or running, so a
        // burst of logs leads to one upload and the earlier request's input data stays in effect.
        WorkManager.getInstance(appContext).enqueueUniqueWork(WORK_NAME, ExistingWorkPolicy.KEEP, request)
    }

    companion object {
        private const val TAG = "Logger"
        private const val WORK_NAME = "SendLogWorker"
        private val sequence = AtomicInteger()

        @JvmStatic
        val config = Config()

        /** When logs were last sent, 0 before the first upload of this process. */
        @JvmStatic
        var lastSendLogTime = 0L
            private set

        @JvmStatic
        fun updateSendLogTime(time: Long) {
            lastSendLogTime = time
        }
    }
}
