package app.editor.main

import com.daldario.pribetro.editor.main.MainEditorFragment

/**
 * Forwards each background selection to the fragment's selectBackground.
 */
class SelectBackgroundRef(private val fragment: MainEditorFragment) : (SelectableResource) -> Unit {

    override fun invoke(background: SelectableResource) = fragment.selectBackground(background)
}
