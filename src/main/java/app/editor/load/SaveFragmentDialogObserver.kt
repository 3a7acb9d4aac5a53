/*
 * Switches the save fragment's dialog between a busy look and a finished look as photo save states
 * arrive. Each step looks views up through requireView, which throws IllegalStateException if the
 * fragment has no view, so calls must come while the view exists. SaveState.Saving shows the
 * saving tip and the progress bar, and passes the title and both answer buttons to hideViews.
 * SaveState.Saved reverses those steps and shows the success tip. Any other state matches no
 * branch and leaves the views as they are.
 */
package app.editor.load

import androidx.appcompat.widget.AppCompatTextView
import androidx.core.widget.ContentLoadingProgressBar
import app.account.DialogView
import app.account.UiState
import app.account.ViewIds
import com.daldario.pribetro.R
import com.daldario.pribetro.editor.save.SaveFragment
import com.daldario.pribetro.util.hideViews
import com.daldario.pribetro.util.showViews

class SaveFragmentDialogObserver(
    private val fragment: SaveFragment
) : (DialogView, UiState) -> Unit {
    override fun invoke(dialog: DialogView, state: UiState) {
        when (state) {
            TemplateSaveViewModel.SaveState.Saving -> {
                fragment.run {
                    requireView().findViewById<AppCompatTextView>(ViewIds.vSaveProgressText).text =
                        this.getString(R.string.tips_saving_template)
                    // ContentLoadingProgressBar.show waits a short delay before the bar appears,
                    // so a very quick save may never show the bar at all.
                    requireView().findViewById<ContentLoadingProgressBar>(ViewIds.vLoadingProgressBar).show()
                    hideViews(
                        requireView().findViewById<AppCompatTextView>(ViewIds.vFakeDialogTitle),
                        requireView().findViewById<AppCompatTextView>(ViewIds.vYes),
                        requireView().findViewById<AppCompatTextView>(ViewIds.vNo)
                    )
                }
            }
            TemplateSaveViewModel.SaveState.Saved -> {
                fragment.run {
                    requireView().findViewById<AppCompatTextView>(ViewIds.vSaveProgressText).text =
                        this.getString(R.string.tips_save_template_success)
                    requireView().findViewById<ContentLoadingProgressBar>(ViewIds.vLoadingProgressBar).hide()
                    showViews(
                        requireView().findViewById<AppCompatTextView>(ViewIds.vFakeDialogTitle),
                        requireView().findViewById<AppCompatTextView>(ViewIds.vYes),
                        requireView().findViewById<AppCompatTextView>(ViewIds.vNo)
                    )
                }
            }
        }
    }
}
