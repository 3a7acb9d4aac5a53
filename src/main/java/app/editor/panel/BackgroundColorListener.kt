/*
 * Applies each animated color value as the background of the fragment's input container, once per
 * animation frame.
 */
package app.editor.panel

import android.animation.ValueAnimator
import androidx.constraintlayout.widget.ConstraintLayout
import app.account.ViewIds
import com.daldario.pribetro.editor.text.InputTextFragment

class BackgroundColorListener(private val fragment: InputTextFragment) :
    ValueAnimator.AnimatorUpdateListener {
  override fun onAnimationUpdate(animation: ValueAnimator) {
    fragment.apply {
      // If the container view is not found, that frame is skipped.
      findChildView<ConstraintLayout>(ViewIds.vInputContainer)?.setBackgroundColor(
          animation.animatedValue as Int)
    }
  }
}
