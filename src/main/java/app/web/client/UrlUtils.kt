/*
 * Decides which page loads get the app's request headers and recognises bridge URIs by their
 * scheme. Release builds send headers only to the exact hosts in trustedHosts, while debug builds
 * send them to every URL.
 */
package app.web.client

import android.net.Uri
import android.webkit.WebView
import app.debug.DebugInfo
import app.util.RequestHeaders

private val trustedHosts = setOf(
        "portal.example",
        "staging.portal.example"
)

val externalSchemes = setOf(
        "weixin",
        "tbopen",
        "openapp.jdmobile",
        "market"
)

fun Uri.inWhiteDomain(): Boolean {
    return trustedHosts.contains(host)
}

fun isBridgeUri(uri: Uri?): Boolean {
    return uri?.scheme == "pribetro-bridging"
}

fun WebView.loadUrlWithHeaders(url: String) {
    if (DebugInfo.debug) {
        loadUrl(url, RequestHeaders.headers.toMap())
    } else {
        val uri = Uri.parse(url)
        if (uri.inWhiteDomain()) {
            loadUrl(url, RequestHeaders.headers.toMap())
        } else {
            loadUrl(url)
        }
    }
}

/**
 * The names that callers use for this file's functions and values.
 */
object UrlUtils {
    val externalSchemes get() = app.web.client.externalSchemes

    fun isInWhiteDomain(uri: Uri) = uri.inWhiteDomain()

    /**
     * Qualified with the package, because the bare name here would call this method itself.
     */
    fun isBridgeUri(uri: Uri?) = app.web.client.isBridgeUri(uri)

    fun loadUrlWithHeaders(webView: WebView, url: String) = webView.loadUrlWithHeaders(url)
}
