/*
 * Shows a web page on a screen with a back control. The page address comes from the "url" query
 * parameter of the launching intent's data, and that page loads only after the container has been
 * attached to a navigator. The container is released when the screen is destroyed, and openUrl
 * builds the "/web" route with that parameter for Router.
 */
package com.daldario.pribetro.web

import android.content.Context
import android.net.Uri
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatTextView
import app.account.ViewIds
import app.web.client.ActivityNavigator
import app.network.ServerSetting
import app.router.Router
import com.daldario.pribetro.R
import com.daldario.pribetro.web.widiget.WebViewContainer

class WebActivity : AppCompatActivity() {
  /**
   * Null when the intent has no data or the data has no "url" parameter, in which case nothing is
   * loaded.
   */
  private val url by lazy {
    intent?.data?.getQueryParameter("url")
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_web)

    findViewById<AppCompatTextView>(ViewIds.vBack).setOnClickListener {
      finish()
    }

    // attach has to run before the load below, because it creates the WebView that webView
    // returns; before attach that property is null and the load is skipped.
    findViewById<WebViewContainer>(ViewIds.vWeb).attach(object : ActivityNavigator(this) {
      override fun onClose() {
        finish()
      }
    })

    url?.let {
      findViewById<WebViewContainer>(ViewIds.vWeb).webView?.loadUrl(it)
    }
  }

  override fun onDestroy() {
    findViewById<WebViewContainer>(ViewIds.vWeb).release()
    super.onDestroy()
  }

  companion object {
    fun openUrl(context: Context, url: String) {
      Router.route(context, Uri.parse("/web").buildUpon().appendQueryParameter("url", ServerSetting.url(url)).build())
    }
  }
}
