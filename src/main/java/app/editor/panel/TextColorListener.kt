/*
 * Sets each animated color value as the text input's text color, once per frame, and skips the
 * frame if the input view is absent.
 */
package app.editor.panel

import android.animation.ValueAnimator
import androidx.appcompat.widget.AppCompatEditText
import app.account.ViewIds
import com.daldario.pribetro.editor.text.InputTextFragment

class TextColorListener(private val fragment: InputTextFragment) :
    ValueAnimator.AnimatorUpdateListener {
  override fun onAnimationUpdate(animation: ValueAnimator) {
    fragment.apply {
      findChildView<AppCompatEditText>(ViewIds.vTextInput)?.setTextColor(
          animation.animatedValue as Int)
    }
  }
}
