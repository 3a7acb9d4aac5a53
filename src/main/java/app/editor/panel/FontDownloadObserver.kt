/*
 * Maps font download states onto the fragment: Idle calls openFontPro with the font id, and
 * Downloading shows the loading dialog with a percentage message.
 */
package app.editor.panel

import app.account.DialogView
import app.account.UiState
import com.daldario.pribetro.R
import com.daldario.pribetro.editor.text.InputTextFragment
import com.daldario.pribetro.privilege.model.resource.Font
import kotlin.math.roundToInt

class FontDownloadObserver(
    private val fragment: InputTextFragment,
    private val font: Font
) : (DialogView, UiState) -> Unit {
  override fun invoke(loading: DialogView, state: UiState) {
    fragment.apply {
      when (state) {
        TextEditorViewModel.DownloadState.Idle -> openFontPro(font.id.toString())
        is TextEditorViewModel.DownloadState.Downloading -> {
          loading.show()
          // Progress is a fraction, so 0.426 becomes 42.6 and rounds to 43 for the format string.
          loading.setMessage(getString(
              R.string.format_downloading_resource,
              (state.progress * 100).roundToInt()
          ))
        }
      }
    }
  }
}
