/*
 * Loads a payload URL into a transparent, non-clickable web view and moves it into the dialog
 * container once the page reports it has loaded. A 3000 ms timer dismisses the dialog if loading
 * stalls. Showing the view restarts that timer at 10000 ms, and an action URI refreshes the
 * callback and cancels the timer.
 */
package app.sync.check.web

import timber.log.Timber
import android.app.Activity
import android.net.Uri
import android.os.Handler
import android.view.ViewGroup
import app.campaign.CampaignDialogListener
import app.campaign.CampaignDialogView
import app.web.client.ActivityNavigator
import com.daldario.pribetro.R
import com.daldario.pribetro.web.widiget.WebViewContainer

class WebPayloadView(
    val payload: String,
    val activity: Activity,
    val container: ViewGroup,
    val callback: CampaignDialogView
) : CampaignDialogListener {

    /**
     * Limits show to one run, so the container is filled and onShown is called at most once.
     */
    private var shown: Boolean = false

    val handler = Handler()
    val webView = WebViewContainer(activity)
    /**
     * removeCallbacks cancels a pending dismissal only when given this same Runnable instance.
     */
    val timeoutTask = Runnable {
        callback.dismiss()
    }

    init {
        webView.attach(object : ActivityNavigator(activity) {
            override fun onLoaded() {
                Timber.i("onWebContentLoaded()")
                show(this@WebPayloadView)
            }

            override fun onClose() {
                Timber.i("onCloseButtonTapped()")
                // Removes the pending timer before running it directly, so dismiss is not called
                // again later.
                handler.removeCallbacks(timeoutTask)
                timeoutTask.run()
                show(this@WebPayloadView)
            }

            override fun onActionUri(uri: Uri) {
                Timber.i("onUriLoaded()")
                callback.refresh()
                handler.removeCallbacks(timeoutTask)
            }
        })
        webView.loadUrl(payload)

        // Reuses any existing layout params, so only width and height change to fill the
        // container.
        val params = webView.layoutParams ?: ViewGroup.LayoutParams(0, 0)
        params.width = ViewGroup.LayoutParams.MATCH_PARENT
        params.height = ViewGroup.LayoutParams.MATCH_PARENT
        webView.layoutParams = params
        // Stays hidden and unclickable until FadeInListener restores clicks at the end of the
        // fade.
        webView.isClickable = false
        webView.alpha = 0f

        handler.postDelayed(timeoutTask, 3000)
    }

    private fun show(view: WebPayloadView) {
        if (shown) {
            return
        }
        view.callback.onShown()
        view.container.removeAllViews()
        view.container.addView(view.webView)
        // Replaces the 3000 ms load timer, giving the shown payload 10000 ms before dismissal.
        view.handler.removeCallbacks(view.timeoutTask)
        view.handler.postDelayed(view.timeoutTask, 10000)
        val duration = view.activity.resources.getInteger(R.integer.default_anim_duration_slow)
        view.webView.animate().alpha(1f).setListener(FadeInListener(view)).setDuration(duration.toLong()).start()
        shown = true
    }
}
