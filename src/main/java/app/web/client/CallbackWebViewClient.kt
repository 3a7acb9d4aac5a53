/*
 * Passes URL-override decisions, page-finished events and load errors from the WebView to a
 * WebViewCallback without changing them.
 */
package app.web.client

import android.net.http.SslError
import android.webkit.SslErrorHandler
import android.webkit.WebView
import android.webkit.WebViewClient
import app.debug.DebugInfo

class CallbackWebViewClient(private val callback: WebViewCallback) : WebViewClient() {

    interface WebViewCallback {

        fun shouldOverrideUrl(url: String?): Boolean

        fun onPageLoaded(url: String?)

        fun onError(errorCode: Int, description: String?, failingUrl: String?)
    }

    /**
     * The callback's answer decides the load: true stops the WebView from loading the URL itself.
     */
    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        return callback.shouldOverrideUrl(url)
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        callback.onPageLoaded(url)
    }

    override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
        callback.onError(errorCode, description, failingUrl)
    }

    override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) {
        // Debug builds continue past certificate errors. Other builds use the default handling,
        // which cancels the load.
        if (DebugInfo.debug) {
            handler.proceed()
        } else {
            super.onReceivedSslError(view, handler, error)
        }
    }
}
