/*
 * Names that Logger uses: the JSON field names of each log, the input-data keys of the upload work
 * and the manifest meta-data names it reads.
 */
package com.zalvovan.logger

object LogConst {
    const val KEY_URL = "url"
    const val KEY_AUTHENTICATE = "authenticate"
    const val KEY_VALIDATEDAY = "validateDay"

    const val LOGTIME = "logTime"
    const val TAG = "tag"
    const val CONTEXT_NAME = "contextName"
    const val CONTEXT_VERSION = "contextVersion"

    /** Stands for a line break inside a value until the log is sent. */
    const val TEMP_NEWLINE = "<#NEWLINE#>"

    const val PREF_NAME = "ZalvovanLogger"
    const val PREF_KEY_LASTTIME = "lastSendLogTime"

    /** Manifest meta-data of the upload endpoint. */
    const val META_URL = "com.zalvovan.logger.URL"
    const val META_AUTHORIZATION = "com.zalvovan.logger.AUTHORIZATION"

    /**
     * For example contextKey("os") gives "context.os".
     */
    fun contextKey(name: String) = "context.$name"
}
