/*
 * Uploads stored log entries from a background WorkManager job. doWork calls sendLog, which reads
 * the files in the _monitoringLog folder under filesDir, decrypts each one and filters it by age.
 * It deletes every file it examines and posts the kept entries as one newline-delimited JSON body
 * over HTTPS. The open connection is held in a field so that doWork can disconnect it afterwards.
 * Once the response has been read, the send time is stored in shared preferences and passed to
 * Logger.
 */
package com.zalvovan.logger

import android.content.Context
import android.util.Log
import androidx.work.Worker
import androidx.work.WorkerParameters
import java.io.BufferedReader
import java.io.File
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.net.HttpURLConnection
import java.net.URL
import javax.net.ssl.HttpsURLConnection
import org.json.JSONObject

internal class SendLogWorker(val context: Context, val params: WorkerParameters) : Worker(context, params) {

    /**
     * Set by sendLog when a connection opens, so the finally block in doWork can release it even
     * after a failure.
     */
    private var urlConnection: HttpURLConnection? = null

    override fun doWork(): Result {
        Log.d("#####", "worker execute ! : ${params}")
        // The connection is released whether the upload succeeded or threw.
        try { sendLog(params) } finally { urlConnection?.disconnect() }

        // Also reached after the early returns in sendLog: a missing URL or auth value, no folder,
        // or nothing to send. Only an exception that escapes sendLog skips this line.
        return Result.success()
    }

    private fun sendLog(params: WorkerParameters) {
        val url = params.inputData.getString(LogConst.KEY_URL) ?: return
        val authenticate = params.inputData.getString(LogConst.KEY_AUTHENTICATE) ?: return
        val validation = params.inputData.getInt(LogConst.KEY_VALIDATEDAY, Logger.config.validationDay)

        val dir = File(context.filesDir, "_monitoringLog")
        if (!dir.exists()) return

        // max log
        val MAX_LOG_COUNT = 10

        val logList = mutableListOf<String>()
        val now = System.currentTimeMillis()

        val intervalTime = LoggerUtil.calculateDateAddingDate(context, System.currentTimeMillis(), -validation)
        // Paths are sorted in descending order and at most ten files are taken per run, so files
        // later in name order are sent first and the rest wait for a later run.
        val pathList = dir.listFiles().sortedDescending()

        for (file: File in pathList) {
            if (logList.size >= MAX_LOG_COUNT) break

            val content = try {
                val encryptedData = file.readText()
                AES256.decode(encryptedData)
            } catch (e: java.lang.Exception) {
                // A file that cannot be read or decrypted is removed rather than retried.
                file.delete()
                continue
            }

            if (content == null || content.isEmpty()) {
                print("NML expired. delete it.")
                file.delete()
                continue
            }

            try {
                val json = JSONObject(content)
                val logTime = json.getLong(LogConst.LOGTIME)

                // An entry is kept only if it was logged at or after intervalTime and strictly
                // before now. A JSON error, such as a missing time field, is swallowed, and that
                // file is still deleted below.
                if (intervalTime <= logTime &&  now > logTime) {
                    // Newlines become spaces and TEMP_NEWLINE becomes an escaped \n, so each entry
                    // stays on a single line of the ndjson body.
                    logList.add(content.replace("\n", " ").replace("\r", "").replace(LogConst.TEMP_NEWLINE, "\\n"))
                }
                else {
                    print("NML expired. delete it.")
                }
            } catch (e: java.lang.Exception) {
            }
            // Every file that reaches this point is deleted, whether it was kept, expired or
            // unparsable, so kept entries now exist only in logList.
            file.delete()
        }

        if (logList.size < 1) {
            return
        }

        // make a log
        val buffer = logList.joinToString(separator = "\n")

        this.urlConnection?.disconnect()

        val urlConnection = URL(url).openConnection() as HttpsURLConnection
        this.urlConnection = urlConnection

        urlConnection.requestMethod = "POST"
        urlConnection.setRequestProperty("Authorization", authenticate)
        urlConnection.setRequestProperty("Content-Type", "application/ndjson")
        urlConnection.doOutput = true
        urlConnection.doInput = true
        val writer = OutputStreamWriter(urlConnection.outputStream)
        writer.write(buffer)
        writer.flush()
        writer.close()
        urlConnection.outputStream.flush()
        urlConnection.outputStream.close()

        println("URL : $url")
        println("Response Code : ${urlConnection.getResponseCode()}")

        // For error statuses HttpURLConnection throws when the input stream is requested, so the
        // send time below is recorded only after a readable response.
        BufferedReader(InputStreamReader(urlConnection.inputStream)).use { reader ->
            val response = StringBuffer()

            var inputLine = reader.readLine()
            while (inputLine != null) {
                response.append(inputLine)
                inputLine = reader.readLine()
            }
            reader.close()

            println("Response : $response")

            val prefs = context.getSharedPreferences(LogConst.PREF_NAME, Context.MODE_PRIVATE)
            val lastTime = System.currentTimeMillis()
            prefs.edit().putLong(LogConst.PREF_KEY_LASTTIME, lastTime).apply()

            Logger.updateSendLogTime(lastTime)
        }
    }
}
