/*
 * Forwards each clicked brush to the host fragment's selectBrush.
 */
package app.editor.panel

import com.daldario.pribetro.editor.text.InputTextFragment
import com.daldario.pribetro.privilege.model.resource.Brush

class BrushClickHandler(private val host: InputTextFragment) : (Brush) -> Unit {
  override fun invoke(brush: Brush) {
    host.apply {
      selectBrush(brush)
    }
  }
}
