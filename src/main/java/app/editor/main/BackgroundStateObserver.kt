package app.editor.main

import app.account.DialogView
import app.account.UiState
import app.account.ViewIds
import com.daldario.pribetro.editor.main.MainEditorFragment
import com.daldario.pribetro.editor.main.MainEditorViewModel
import com.daldario.pribetro.editor.view.TemplateEditor
import com.daldario.pribetro.privilege.model.resource.Background
import com.daldario.pribetro.R
import kotlin.math.roundToInt

/**
 * Only background download states are handled. Any other state does nothing.
 */
class BackgroundStateObserver(private val mainFragment: MainEditorFragment, private val background: Background) : (DialogView, UiState) -> Unit {

    override fun invoke(loading: DialogView, state: UiState) {
        when (state) {
            MainEditorViewModel.BackgroundDownloadState.BackgroundIdle -> {
                // The idle state means the background is not free, so the Pro screen opens with its id
                // as the source.
                mainFragment.showBackgroundPicker(background.id.toString())
            }
            is MainEditorViewModel.BackgroundDownloadState.DownloadingBackground -> {
                loading.show()
                // Progress is a fraction. For example, 0.5 shows as 50.
                loading.setMessage(mainFragment.getString(R.string.format_downloading_resource, (state.progress * 100).roundToInt()))
            }
            is MainEditorViewModel.BackgroundDownloadState.Done -> {
                val editor = mainFragment.requireView().findViewById<TemplateEditor>(ViewIds.vEditor)
                // The editor is updated first, using the background carried by the state. The same
                // background is then marked selected in the list.
                editor.setBackground(state.background.id)
                mainFragment.backgroundAdapter.select(state.background)
            }
        }
    }
}
