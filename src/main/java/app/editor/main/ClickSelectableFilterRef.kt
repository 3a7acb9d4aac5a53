package app.editor.main

import com.daldario.pribetro.editor.main.MainEditorFragment

/**
 * Forwards each filter selection to the fragment's clickSelectableFilter.
 */
class ClickSelectableFilterRef(private val fragment: MainEditorFragment) : (SelectableResource) -> Unit {

    override fun invoke(p1: SelectableResource) = fragment.selectFilter(p1)
}
