/*
 * Sends 1f to flashViewCallback when an animation ends or is cancelled, so an interrupted flash
 * ends on the same value as a finished one.
 */
package app.editor.selection

import android.animation.Animator

class AnimationCompletionListener(private val controller: GestureHandler) : Animator.AnimatorListener {

    override fun onAnimationRepeat(animation: Animator?) {
    }

    override fun onAnimationEnd(animation: Animator?) {
        controller.flashViewCallback(1f)
    }

    override fun onAnimationCancel(animation: Animator?) {
        controller.flashViewCallback(1f)
    }

    override fun onAnimationStart(animation: Animator?) {
    }
}
