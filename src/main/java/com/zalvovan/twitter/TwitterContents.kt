/*
 * Opens the Twitter OAuth authorize page for a given request token in a web view and waits for the
 * sign-in callback deep link. Each page navigation passes through the custom client, which stops
 * the callback URL from loading and hands it to authenticate. That method checks the callback
 * query in a fixed order: denial first, then oauth_token, then oauth_verifier. The first failed
 * check closes the web view with an error result, and if all pass it closes with
 * RESULT_TWITTER_SIGN_IN and the raw query string.
 */
package com.zalvovan.twitter

import android.content.Context
import android.net.Uri
import android.webkit.WebView
import com.zalvovan.Log
import com.zalvovan.uiview.WebViewConfig
import com.zalvovan.uiview.WebViewResult
import com.zalvovan.uiview.contents.Contents
import com.zalvovan.uiview.internal.template.BaseWebViewController
import com.zalvovan.uiview.internal.util.WebViewDeepLinkUtil
import com.zalvovan.uiview.internal.webkit.NMWebViewClient

/**
 * The token is used only when building the authorize URL, and a null token becomes an empty
 * oauth_token value.
 */
class TwitterContents(private val token: String?) : Contents() {

    companion object {
        private val TAG = TwitterContents::class.java.name

        private const val WEB_AUTH_URL = "https://api.twitter.com/oauth/authorize"

        /**
         * This is the result code for a successful sign-in, and it is sent together with the
         * callback's query string.
         */
        const val RESULT_TWITTER_SIGN_IN = 1
    }

    /**
     * Built once per instance and returned unchanged by getDefaultConfig, this config turns on the
     * title bar, dim, floating back button and progress bar and leaves the controller bar off.
     */
    private val defaultConfig = WebViewConfig()
        .useTitleBar(true)
        .useDim(true)
        .useFloatingBackButton(true)
        .useProgressBar(true)
        .useControllerBar(false)

    override fun getDefaultConfig() = defaultConfig

    override fun getGlobal() = TwitterContentsGlobal

    /**
     * For example, token "abc" gives WEB_AUTH_URL plus "?force_login=false&oauth_token=abc", and
     * the token is appended without URL encoding.
     */
    override fun onLoadUrl(context: Context): URLResult {
        val tempToken = token ?: ""
        val url = StringBuilder(WEB_AUTH_URL).apply {
            append("?force_login=false&oauth_token=").append(tempToken)
        }.toString()

        return URLResult(url, null)
    }

    override fun getWebViewClient(controller: BaseWebViewController): NMWebViewClient {
        return object : NMWebViewClient(controller) {
            /**
             * Only a URI whose scheme, host and path all match is intercepted, and every other URL
             * goes to the default handling.
             */
            override fun onPageLoading(view: WebView?, url: String?): Boolean {
                val uri = Uri.parse(url ?: "")
                // Intercept the sign-in callback deep link instead of loading it
                if (WebViewDeepLinkUtil.matches(uri.scheme, WebViewDeepLinkUtil.SCHEME) &&
                    WebViewDeepLinkUtil.matches(uri.host, "nmwebview") &&
                    WebViewDeepLinkUtil.matches(uri.path, "twittercallback"))
                {
                    authenticate(uri)
                    // Returning true keeps the web view from trying to load the callback URL
                    // itself.
                    return true
                }

                return super.onPageLoading(view, url)
            }
        }
    }

    /**
     * Each branch closes the web view and returns at once, so only one result is delivered. A
     * callback with a non-empty denied parameter counts as a cancel even if it also carries
     * tokens.
     */
    private fun authenticate(uri: Uri) {
        if (!uri.getQueryParameter("denied").isNullOrEmpty()) {
            Log.d(TAG, "user canceled - denied")
            closeThisWebView(
                WebViewResult(
                    131073,
                    "user canceled signIn",
                    -901106
                )
            )
            return
        }

        val oauthToken = uri.getQueryParameter("oauth_token")
        if (oauthToken.isNullOrEmpty()) {
            Log.d(TAG, "oauthToken is null or empty")
            closeThisWebView(
                WebViewResult(
                    65537,
                    "oauth_token is empty ${uri.query}",
                    -901105
                )
            )
            return
        }

        val oauthVerifier = uri.getQueryParameter("oauth_verifier")
        if (oauthVerifier.isNullOrEmpty()) {
            Log.d(TAG, "oauthVerifier is null or empty")
            closeThisWebView(
                WebViewResult(
                    65537,
                    "oauth_verifier is empty ${uri.query}",
                    -901113
                )
            )
            return
        }

        // The success result carries the whole query string instead of the parsed token and
        // verifier, so the receiver reads them itself.
        closeThisWebView(
            WebViewResult(
                RESULT_TWITTER_SIGN_IN,
                "Success",
                uri.query
            )
        )
    }
}
