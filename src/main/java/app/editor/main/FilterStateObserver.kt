package app.editor.main

import app.account.DialogView
import app.account.UiState
import app.account.ViewIds
import com.daldario.pribetro.editor.main.MainEditorFragment
import com.daldario.pribetro.editor.main.MainEditorViewModel
import com.daldario.pribetro.editor.view.TemplateEditor
import com.daldario.pribetro.privilege.model.resource.Filter
import com.daldario.pribetro.R
import kotlin.math.roundToInt

/**
 * Only filter download states are handled. Any other state does nothing.
 */
class FilterStateObserver(private val mainFragment: MainEditorFragment, private val filter: Filter) : (DialogView, UiState) -> Unit {

    override fun invoke(loading: DialogView, state: UiState) {
        when (state) {
            MainEditorViewModel.FilterDownloadState.FilterIdle -> {
                // The idle state means the filter is not free, so the Pro screen opens with its id
                // as the source.
                mainFragment.showFilterPicker(filter.id.toString())
            }
            is MainEditorViewModel.FilterDownloadState.DownloadingFilter -> {
                loading.show()
                // Progress is a fraction. For example, 0.25 shows as 25.
                loading.setMessage(mainFragment.getString(R.string.format_downloading_resource, (state.progress * 100).roundToInt()))
            }
            is MainEditorViewModel.FilterDownloadState.Done -> {
                val editor = mainFragment.requireView().findViewById<TemplateEditor>(ViewIds.vEditor)
                // The editor is updated first, using the filter carried by the state. The same
                // filter is then marked selected in the list.
                editor.setFilter(state.filter.id)
                mainFragment.filterAdapter.select(state.filter)
            }
        }
    }
}
