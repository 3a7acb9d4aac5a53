/*
 * Reacts to a brush download state: on Idle it calls openBrushPro with the brush id as a string.
 */
package app.editor.panel

import app.account.DialogView
import app.account.UiState
import com.daldario.pribetro.editor.text.InputTextFragment
import com.daldario.pribetro.privilege.model.resource.Brush

class BrushDownloadObserver(
    private val fragment: InputTextFragment,
    private val brush: Brush
) : (DialogView, UiState) -> Unit {
  override fun invoke(loading: DialogView, state: UiState) {
    fragment.apply {
      // Other states cause no action, and the loading dialog is left as it is.
      when (state) {
        TextEditorViewModel.DownloadState.Idle -> openBrushPro(brush.id.toString())
      }
    }
  }
}
