package app.template.ui

import com.daldario.pribetro.template.model.Template
import com.daldario.pribetro.templates.TemplateListFragment

class DownloadTemplateAction(
    private val fragment: TemplateListFragment,
    private val template: Template
) : () -> Unit {

    /**
     * Wraps the download as a no-argument function so it can be handed over as a callback.
     */
    override fun invoke() {
        fragment.downloadTemplate(template)
    }
}
