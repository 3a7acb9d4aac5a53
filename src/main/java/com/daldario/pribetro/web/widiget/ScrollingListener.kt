/*
 * Lets page JavaScript report scroll state changes through a bridge named butterScrollingListener.
 * Each report becomes a main-thread call to the callback.
 */
package com.daldario.pribetro.web.widiget

import android.os.Handler
import android.os.Looper
import android.webkit.JavascriptInterface
import app.web.client.JsBridge

class ScrollingListener(private val callback: Callback) : JsBridge() {
  override val instanceName: String = "butterScrollingListener"

  private val handler = Handler(Looper.getMainLooper())

  @Suppress("unused")
  @JavascriptInterface
  fun onScrollingStateChanged(state: Int) {
    // JavascriptInterface methods are called off the main thread, so the callback is posted to the
    // main looper. Clearing what is still queued first means a burst of reports leaves at most one
    // pending callback run.
    handler.removeCallbacksAndMessages(null)
    handler.post(object : Runnable {
      override fun run() {
        callback.onScrolledToBottomChanged(false)
      }
    })
  }

  interface Callback {
    fun onScrolledToBottomChanged(scrolledToBottom: Boolean)
  }

  companion object {
    @Suppress("unused")
    const val SCROLL_STATE_IDLE = 0

    @Suppress("unused")
    const val SCROLL_STATE_TOUCH_SCROLL_UP = -1

    @Suppress("unused")
    const val SCROLL_STATE_TOUCH_SCROLL_DOWN = 1

    @Suppress("unused")
    const val SCROLL_STATE_FLING_UP = -2

    @Suppress("unused")
    const val SCROLL_STATE_FLING_DOWN = 2
  }
}
