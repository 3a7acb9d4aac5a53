/*
 * Forwards a save failure to the editor fragment's handler.
 */
package app.editor.main

import com.daldario.pribetro.editor.main.MainEditorFragment

class SaveFailureRef(private val fragment: MainEditorFragment) : () -> Unit {

    override fun invoke() = fragment.onSaveFailure()
}
