/*
 * Drives the same save fragment views for template export states. Unlike the photo save observer,
 * a finished export closes the screen instead of bringing the buttons back. ExportState.Exporting
 * shows the saving tip and the progress bar and hides the title and answer buttons.
 * ExportState.Exported shows the success tip, hides the bar, sets templateIndex.language and
 * finishes the host activity. States outside ExportState match no branch.
 */
package app.editor.load

import androidx.appcompat.widget.AppCompatTextView
import androidx.core.widget.ContentLoadingProgressBar
import app.account.DialogView
import app.account.UiState
import app.account.ViewIds
import app.template.ui.LanguageState
import com.daldario.pribetro.R
import com.daldario.pribetro.editor.save.SaveFragment
import com.daldario.pribetro.util.hideViews
import com.daldario.pribetro.util.showViews

class SaveFragmentSaveStateObserver(
    private val fragment: SaveFragment
) : (DialogView, UiState) -> Unit {
    override fun invoke(dialog: DialogView, state: UiState) {
        when (state) {
            TemplateSaveViewModel.ExportState.Exporting -> {
                fragment.run {
                    // This is the same tips_saving_template text that the photo save observer
                    // shows.
                    requireView().findViewById<AppCompatTextView>(ViewIds.vSaveProgressText).text =
                        this.getString(R.string.tips_saving_template)
                    requireView().findViewById<ContentLoadingProgressBar>(ViewIds.vLoadingProgressBar).show()
                    hideViews(
                        requireView().findViewById<AppCompatTextView>(ViewIds.vFakeDialogTitle),
                        requireView().findViewById<AppCompatTextView>(ViewIds.vYes),
                        requireView().findViewById<AppCompatTextView>(ViewIds.vNo)
                    )
                }
            }
            TemplateSaveViewModel.ExportState.Exported -> {
                fragment.run {
                    requireView().findViewById<AppCompatTextView>(ViewIds.vSaveProgressText).text =
                        this.getString(R.string.tips_save_template_success)
                    requireView().findViewById<ContentLoadingProgressBar>(ViewIds.vLoadingProgressBar).hide()
                    // This is set before finish so the change is already made when the activity
                    // closes. activity is null once the fragment is detached, and then finish is
                    // skipped.
                    templateIndex.language = LanguageState.Language.MINE
                    activity?.finish()
                }
            }
        }
    }
}
