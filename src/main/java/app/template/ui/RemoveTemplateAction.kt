package app.template.ui

import com.daldario.pribetro.template.model.Template
import com.daldario.pribetro.templates.TemplateListFragment

class RemoveTemplateAction(
    private val fragment: TemplateListFragment,
    private val template: Template
) : () -> Unit {

    /**
     * Wraps the removal as a no-argument function so it can be handed over as a callback.
     */
    override fun invoke() {
        fragment.downloadTemplate(template)
    }
}
