/*
 * Closes the hosting activity once the observed value reaches zero. Nothing happens if the
 * fragment is detached.
 */
package app.editor.main

import com.daldario.pribetro.editor.main.MainEditorFragment

class FinishOnZeroObserver(private val mainFragment: MainEditorFragment) : (Int) -> Unit {

    override fun invoke(value: Int) {
        if (value == 0) {
            mainFragment.activity?.finish()
        }
    }
}
