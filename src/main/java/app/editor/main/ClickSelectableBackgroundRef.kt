package app.editor.main

import com.daldario.pribetro.editor.main.MainEditorFragment

/**
 * Forwards each background selection to the fragment's clickSelectableBackground.
 */
class ClickSelectableBackgroundRef(private val fragment: MainEditorFragment) : (SelectableResource) -> Unit {

    override fun invoke(p1: SelectableResource) = fragment.selectBackground(p1)
}
