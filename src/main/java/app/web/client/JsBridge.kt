/*
 * Base for objects exposed to page JavaScript: attach registers the object under instanceName, and
 * release is an empty hook for subclasses.
 */
package app.web.client

import android.annotation.SuppressLint
import android.webkit.WebView

abstract class JsBridge
{
    abstract val instanceName: String

    @SuppressLint("JavascriptInterface")
    open fun attach(webView: WebView) {
        webView.addJavascriptInterface(this, instanceName)
    }

    open fun release() {}
}
