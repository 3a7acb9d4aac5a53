/*
 * Passes a clicked item's resource to the host's selectFont, so res must be a Font or the cast
 * throws.
 */
package app.editor.panel

import com.daldario.pribetro.editor.text.InputTextFragment
import com.daldario.pribetro.privilege.model.resource.Font
import app.editor.main.SelectableResource

class FontClickHandler(private val host: InputTextFragment) :
    (SelectableResource) -> Unit {
  override fun invoke(item: SelectableResource) {
    host.apply {
      selectFont(item.res as Font)
    }
  }
}
