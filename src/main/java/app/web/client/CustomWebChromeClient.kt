/*
 * Keeps the callback the WebView hands over when content enters full-screen custom view mode, so
 * that leaving the mode can notify and clear it. Each event casts callback to
 * WebViewContainer.ChromeListener to reach its container's callback, so any other
 * WebChromeCallback would throw ClassCastException.
 */
package app.web.client

import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import com.daldario.pribetro.web.widiget.WebViewContainer

class CustomWebChromeClient(private val callback: WebChromeCallback) : WebChromeClient() {

    /*
     * Implemented by WebViewContainer.ChromeListener.
     */
    interface WebChromeCallback

    private var customViewCallback: CustomViewCallback? = null

    override fun onProgressChanged(view: WebView, newProgress: Int) {
        (callback as WebViewContainer.ChromeListener).container.callback?.apply {

        }
    }

    override fun onShowCustomView(view: View, customViewCallback: CustomViewCallback) {
        this.customViewCallback = customViewCallback
        (callback as WebViewContainer.ChromeListener).container.callback?.apply {

        }
    }

    /**
     * The requested orientation is dropped, and both overloads share one path.
     */
    override fun onShowCustomView(view: View, requestedOrientation: Int, customViewCallback: CustomViewCallback) {
        onShowCustomView(view, customViewCallback)
    }

    override fun onHideCustomView() {
        (callback as WebViewContainer.ChromeListener).container.callback?.apply {

        }

        customViewCallback?.onCustomViewHidden()
        // Clearing the field means a later hide with no new show doesn't notify a stale callback.
        customViewCallback = null
    }
}
