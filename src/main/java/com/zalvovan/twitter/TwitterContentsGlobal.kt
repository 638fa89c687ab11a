/*
 * Gives Twitter contents their shared identity: code 12, the name "twitter", and one preference
 * config built from an empty string.
 */
package com.zalvovan.twitter

import com.zalvovan.uiview.contents.Contents
import com.zalvovan.uiview.internal.util.WebViewPreference

object TwitterContentsGlobal : Contents.Global() {

    private val preferenceConfig = WebViewPreference.Config("")

    override fun getContentsCode() = 12

    override fun getContentsName() = "twitter"

    override fun getPreferenceConfig() = preferenceConfig
}
