/*
 * Drives the template load. A started state shows the dialog with the loading text, and a done
 * state hands the template to the editor.
 */
package app.editor.main

import app.account.DialogView
import app.account.UiState
import app.account.ViewIds
import com.daldario.pribetro.editor.main.MainEditorFragment
import com.daldario.pribetro.editor.main.MainEditorViewModel
import com.daldario.pribetro.editor.view.TemplateEditor
import com.daldario.pribetro.R

class TemplateStateObserver(private val mainFragment: MainEditorFragment) : (DialogView, UiState) -> Unit {

    override fun invoke(loading: DialogView, state: UiState) {
        when (state) {
            MainEditorViewModel.InitializeState.InitializeStarted -> {
                loading.show()
                loading.setProgress(R.string.loading_template)
            }
            is MainEditorViewModel.InitializeState.InitializeDone -> {
                val editor = mainFragment.requireView().findViewById<TemplateEditor>(ViewIds.vEditor)
                // requireView throws when the fragment's view is gone, so the done state must
                // arrive while the view exists.
                editor.setTemplate(state.template)
            }
        }
    }
}
