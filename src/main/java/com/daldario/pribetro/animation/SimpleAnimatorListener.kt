package com.daldario.pribetro.animation

import android.animation.Animator

/** Animator listener with empty defaults for repeat and cancel. */
interface SimpleAnimatorListener : Animator.AnimatorListener {
    /**
     * Implementers only need to override start and end.
     */
    override fun onAnimationRepeat(animation: Animator) {
    }

    override fun onAnimationCancel(animation: Animator) {
    }
}
