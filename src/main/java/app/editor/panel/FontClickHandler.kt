package app.editor.panel

import com.daldario.pribetro.privilege.model.resource.Font
import app.editor.main.SelectableResource

private class FontClickHandler(private val host: FontPickerHost) :
    (SelectableResource) -> Unit {
  override fun invoke(item: SelectableResource) {
    host.fragment.apply {
      // The cast throws ClassCastException for any resource that is not a Font.
      selectFont(item.resource as Font)
    }
  }
}
