/*
 * Reacts to download UI states for one template. Started opens the pro options for the template's
 * id. Failed shows the loading dialog with the start-downloading tip. Done launches the editor
 * with the finished template's id. Progress updates rewrite the dialog message.
 */
package app.template.ui

import android.content.Intent
import app.account.DialogView
import app.account.UiState
import app.router.FragmentLauncher
import app.router.route
import com.daldario.pribetro.R
import com.daldario.pribetro.editor.EditorActivity
import com.daldario.pribetro.template.model.Template
import com.daldario.pribetro.templates.TemplateListFragment
import kotlin.math.roundToInt

class LoadingStateHandler(
    private val fragment: TemplateListFragment,
    private val template: Template
) : (DialogView, UiState) -> Unit {

    override fun invoke(loading: DialogView, state: UiState) {
        // Started and Failed are compared by equality, while Done and DownloadingProgress are
        // matched by type because they carry data; any other state is ignored.
        if (state == TemplateViewModel.DownloadState.Started) {
            fragment.openProOptionsForTemplate(template.id.toString())
        } else if (state == TemplateViewModel.DownloadState.Failed) {
            loading.show()
            loading.setProgress(R.string.tips_start_downloading_template_resources)
        } else if (state is TemplateViewModel.DownloadState.Done) {
            val intent = Intent(fragment.requireContext(), EditorActivity::class.java)
            intent.putExtra("template_id", state.templateId)
            FragmentLauncher(fragment).route(intent)
        } else if (state is TemplateViewModel.DownloadState.DownloadingProgress) {
            // The sub-progress fraction becomes a whole percent after index and total, for example
            // 0.456 times 100 is 45.6, which rounds to 46.
            loading.setMessage(
                fragment.getString(
                    R.string.format_downloading_template_resource,
                    state.progress.index,
                    state.progress.total,
                    (state.progress.subProgress * 100).roundToInt()
                )
            )
        }
    }
}
