/*
 * Hosts a WebView created by attach, with JavaScript bridges, settings and a CallbackWebViewClient
 * that reports page loads, errors and link requests back to this view. Bridge URIs become close or
 * loaded events or intents. White-domain and external-scheme URIs are sent as intents through the
 * Callback. Other http(s) links load in place with headers, and anything else is left to the
 * WebView. Load errors hide the WebView behind a WebErrorView until a later load finishes, and
 * release detaches the bridges and destroys the WebView.
 */
package com.daldario.pribetro.web.widiget

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.RelativeLayout
import app.web.client.ActivityNavigator
import app.web.client.BlockingTouchListener
import app.web.client.CallbackWebViewClient
import app.web.client.CustomWebChromeClient
import app.web.client.EventTrackerBridge
import app.web.client.JsBridge
import app.web.client.NativeClientBridge
import app.web.client.UrlUtils
import app.web.client.inWhiteDomain
import app.global.globalContext
import androidx.core.view.isVisible
import com.daldario.pribetro.R
import timber.log.Timber
import java.util.Locale

class WebViewContainer : RelativeLayout, CallbackWebViewClient.WebViewCallback {

  /**
   * Its access flag is reset on each page load, depending on whether the loaded URL is in the
   * white domain.
   */
  val bridge = NativeClientBridge()

  val scrollingListener = ScrollingListener(ScrollingCallback(this))

  /**
   * Every handler is attached to the WebView in attach and released in release, in this order.
   */
  val handlers = listOf<JsBridge>(
      bridge,
      scrollingListener,
      EventTrackerBridge()
  )

  /**
   * URL of the last load error, used by onPageLoaded to swallow the finished event of that same
   * page once.
   */
  var failingUrl: String? = null

  var errorView: WebErrorView? = null

  var webViewClient: CallbackWebViewClient? = null

  val metaElements = mutableMapOf<String, String>()

  var callback: Callback? = null

  var webView: WebView? = null
    private set

  val chromeClient = CustomWebChromeClient(ChromeListener())

  /**
   * Kept so that touch blocking set before attach is applied when attach creates the WebView.
   */
  private var clickable = true

  val url: String?
    get() = webView?.url

  constructor(context: Context) : super(context)

  constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

  constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs,
      defStyleAttr)

  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int, defStyleRes: Int) : super(
      context, attrs, defStyleAttr, defStyleRes)

  override fun onPageLoaded(url: String?) {
    if (url != null) {
      metaElements.clear()
      // Example: a load fails, so onError stores its URL and hides the WebView. The finished event
      // for that URL then only clears failingUrl, and the error view stays up. A later finished
      // load, including a retry of the same URL, shows the WebView again.
      if (url == this.failingUrl) {
        failingUrl = null
      } else {
        if (errorView != null) {
          errorView!!.showLoadFailure(url)
        }
        if (webView != null) {
          webView!!.isVisible = true
        }
        // Bridge access follows the page just loaded, so navigating to a page outside the white
        // domain turns it off.
        bridge.setAccessAllowed(UrlUtils.isInWhiteDomain(Uri.parse(url)))
      }
    }
  }

  fun loadUrl(url: String) {
    if (webView != null) {
      UrlUtils.loadUrlWithHeaders(webView!!, url)
    }
  }

  override fun setClickable(clickable: Boolean) {
    super.setClickable(clickable)
    this.clickable = clickable
    if (webView != null) {
      // Touches are blocked while not clickable and passed through otherwise.
      webView!!.setOnTouchListener(if (!clickable) BlockingTouchListener else null)
    }
  }

  override fun onError(errorCode: Int, description: String?, failingUrl: String?) {
    this.failingUrl = failingUrl
    if (errorView == null) {
      // Inflated only on the first error when attach got no error view, and added above the
      // WebView. Retry reloads the WebView's current URL with headers.
      errorView = LayoutInflater.from(getContext()).inflate(R.layout.view_web_error, this, false) as WebErrorView
      errorView!!.setRetryListener {
        webView?.let { webView -> UrlUtils.loadUrlWithHeaders(webView, webView.url) }
      }

      addView(errorView)
    }

    if (webView != null) {
      webView!!.isVisible = false
    }
    errorView?.showError(errorCode, description, failingUrl)
  }

  override fun shouldOverrideUrl(url: String?): Boolean {
    // Returning false leaves the navigation to the WebView itself.
    if (url == null || webView == null || callback == null) {
      return false
    }
    Timber.v(url)
    val uri = Uri.parse(url)

    // Bridge URIs carry commands from the page: /action-uri opens the URI given in its uri
    // parameter, and /event reports close or loaded. Other paths and event names are consumed with
    // no effect.
    if (UrlUtils.isBridgeUri(uri)) {
      Timber.v("handling acme bridging uri: $uri")

      when (uri.path) {
        "/action-uri" -> {
          val targetUri = Uri.parse(uri.getQueryParameter("uri"))
          callback?.onActionUri(targetUri)
          // The intent is opened through the callback cast to ActivityNavigator, so the attached
          // Callback has to be one.
          val intent = Intent(Intent.ACTION_VIEW)
          intent.setDataAndType(targetUri, null)
          // A white-domain target is limited to this app's package, so it resolves inside the app.
          if (targetUri.inWhiteDomain()) {
            intent.setPackage(globalContext.packageName)
          }
          (callback as ActivityNavigator).openIntent(intent)
        }
        "/event" -> {
          when (uri.getQueryParameter("name")) {
            "close" -> {
              callback?.onClose()
            }
            "loaded" -> {
              callback?.onLoaded()
            }
          }
        }
      }
    } else if (uri.inWhiteDomain() || uri?.scheme in UrlUtils.externalSchemes) {
      if (uri != null) {
        callback?.onActionUri(uri)
        // A missing handler activity is only logged, and the URI still counts as handled.
        try {
          (callback as ActivityNavigator).openIntent(Intent().apply {
            data = uri
          })
        } catch (e: ActivityNotFoundException) {
          e.printStackTrace()
        }
      }
    } else if ("http" == uri?.scheme?.lowercase(Locale.getDefault()) ||
        "https" == uri?.scheme?.lowercase(Locale.getDefault())) {
      // Plain http and https links are reloaded here with headers rather than navigated by the
      // WebView.
      callback?.onActionUri(uri)
      UrlUtils.loadUrlWithHeaders(webView!!, url)
    } else {
      Timber.v("handling unknown uri: $url")
      return false
    }

    // Every branch reaching this point has consumed the URL, so the WebView does not load it
    // itself.
    return true
  }

  @SuppressLint("SetJavaScriptEnabled")
  @JvmOverloads
  fun attach(callback: Callback, errorView: WebErrorView? = null) {
    this.callback = callback
    // Each call creates and adds a new WebView, and the handlers are bound to it straight away.
    this.webView = WebView(context)
    this.addView(webView)
    handlers.forEach { it.attach(webView!!) }

    val settings = webView!!.settings
    settings.javaScriptEnabled = true
    settings.domStorageEnabled = true
    settings.mediaPlaybackRequiresUserGesture = false
    // Pages served over https may not load http subresources.
    settings.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
    settings.loadWithOverviewMode = true
    settings.useWideViewPort = true
    webView!!.scrollBarStyle = View.SCROLLBARS_INSIDE_OVERLAY
    webView!!.overScrollMode = View.OVER_SCROLL_NEVER
    webViewClient = CallbackWebViewClient(this)
    webView!!.webViewClient = webViewClient
    webView!!.webChromeClient = chromeClient
    webView!!.setOnTouchListener(if (!clickable) BlockingTouchListener else null)

    // make web view match parent
    var layoutParams = webView!!.layoutParams
    // addView without params gave default layout params, which are widened here to fill this
    // layout.
    layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
    layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
    webView!!.layoutParams = layoutParams

    // A supplied error view is added after the WebView, so it draws above it.
    if (errorView != null) {
      addView(errorView)
      errorView.setRetryListener {
        webView?.let { webView -> UrlUtils.loadUrlWithHeaders(webView, webView.url) }
      }
    }
    this.errorView = errorView
  }

  fun release() {
    // Bridges are released before the WebView is removed and destroyed.
    handlers.forEach { it.release() }

    if (webView != null) {
      this.removeView(webView)
      webView!!.destroy()
    }
  }

  interface Callback {
    fun onClose()

    fun onActionUri(uri: Uri)

    fun onLoaded()
  }

  class ScrollingCallback(private val container: WebViewContainer) : ScrollingListener.Callback {
    override fun onScrolledToBottomChanged(scrolledToBottom: Boolean) {
      if (container.callback != null) {
      }
    }
  }

  inner class ChromeListener : CustomWebChromeClient.WebChromeCallback {
    val container: WebViewContainer get() = this@WebViewContainer
  }
}
