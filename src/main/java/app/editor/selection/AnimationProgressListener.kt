/*
 * On every frame, passes the absolute animated value to flashViewCallback, so -0.4 arrives as 0.4.
 */
package app.editor.selection

import android.animation.ValueAnimator

import kotlin.math.abs

class AnimationProgressListener(private val controller: GestureHandler) : ValueAnimator.AnimatorUpdateListener {

    override fun onAnimationUpdate(animation: ValueAnimator) {
        controller.flashViewCallback(abs(animation.animatedValue as Float))
    }
}
