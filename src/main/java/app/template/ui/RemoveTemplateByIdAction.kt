/*
 * On a zero result, asks the view model to fetch the template by id, then removes the first list
 * row with that id and notifies the adapter. Any other result does nothing.
 */
package app.template.ui

import com.daldario.pribetro.template.model.Template
import com.daldario.pribetro.templates.TemplateListFragment

class RemoveTemplateByIdAction(
    private val fragment: TemplateListFragment,
    private val templateId: Int
) : (Int) -> Unit {

    override fun invoke(result: Int) {
        if (result == 0) {
            fragment.vm
                .fetchTemplate(templateId)
            val controller = fragment.adapter
            val index = controller.adapter.items.indexOfFirst { (it as? Template)?.id == templateId }
            // An id not in the list gives index -1, so nothing is removed.
            if (index >= 0) {
                val adapter = controller.adapter
                if (!adapter.items.isNullOrEmpty()) {
                    adapter.items.removeAt(index)
                    adapter.notifyItemRemoved(index)
                }
            }
        }
    }
}
