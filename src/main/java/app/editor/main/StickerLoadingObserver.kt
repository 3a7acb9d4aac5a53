/*
 * Reacts to sticker download states by opening the Pro picker, updating a progress dialog, or
 * adding the finished sticker to the editor. States not listed are left unhandled.
 */
package app.editor.main

import app.account.DialogView
import app.account.UiState
import app.account.ViewIds
import com.daldario.pribetro.editor.main.MainEditorFragment
import com.daldario.pribetro.editor.main.MainEditorViewModel
import com.daldario.pribetro.editor.view.TemplateEditor
import com.daldario.pribetro.privilege.model.resource.Sticker
import com.daldario.pribetro.R
import kotlin.math.roundToInt

class StickerLoadingObserver(private val mainFragment: MainEditorFragment, private val sticker: Sticker) : (DialogView, UiState) -> Unit {

    override fun invoke(loading: DialogView, state: UiState) {
        when (state) {
            MainEditorViewModel.StickerDownloadState.StickerIdle -> {
                // The idle state means the sticker is not free, so the Pro screen opens with its id
                // as the source.
                mainFragment.showStickerPicker(sticker.id.toString())
            }
            is MainEditorViewModel.StickerDownloadState.DownloadingSticker -> {
                loading.show()
                // Progress is a fraction turned into a whole percent. For example, 0.456 becomes
                // 45.6, which rounds to 46.
                loading.setMessage(mainFragment.getString(R.string.format_downloading_resource, (state.progress * 100).roundToInt()))
            }
            is MainEditorViewModel.StickerDownloadState.AddSticker -> {
                // requireView throws if the fragment has no view, so this state must arrive while
                // the view exists.
                val editor = mainFragment.requireView().findViewById<TemplateEditor>(ViewIds.vEditor)
                editor.addSticker(state.sticker.id)
            }
        }
    }
}
