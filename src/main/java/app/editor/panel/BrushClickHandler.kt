package app.editor.panel

import com.daldario.pribetro.privilege.model.resource.Brush

private class BrushClickHandler(private val host: BrushPickerHost) : (Brush) -> Unit {
  /**
   * Each click selects the brush through the host's fragment.
   */
  override fun invoke(brush: Brush) {
    host.fragment.apply {
      selectBrush(brush)
    }
  }
}
