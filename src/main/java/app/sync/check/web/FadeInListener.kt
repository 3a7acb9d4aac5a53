/*
 * Listens to the WebPayloadView fade-in. When the animation ends it makes the web view clickable
 * and removes itself from the view's animator. Start, repeat and cancel do nothing.
 */
package app.sync.check.web

import android.animation.Animator
import com.daldario.pribetro.animation.SimpleAnimatorListener

class FadeInListener(private val owner: WebPayloadView) : SimpleAnimatorListener {
    override fun onAnimationCancel(animation: Animator) {
    }

    override fun onAnimationEnd(animation: Animator) {
        owner.webView.isClickable = true
        owner.webView.animate().setListener(null)
    }

    override fun onAnimationRepeat(animation: Animator) {
    }

    override fun onAnimationStart(animation: Animator) {
    }
}
