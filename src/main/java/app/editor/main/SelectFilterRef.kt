package app.editor.main

import com.daldario.pribetro.editor.main.MainEditorFragment

/**
 * Forwards each filter selection to the fragment's selectFilter.
 */
class SelectFilterRef(private val fragment: MainEditorFragment) : (SelectableResource) -> Unit {

    override fun invoke(filter: SelectableResource) = fragment.selectFilter(filter)
}
