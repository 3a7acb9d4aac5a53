/*
 * Suspending callback that ignores the permission name and returns the fragment's write-permission
 * request result.
 */
package app.template.ui

import com.daldario.pribetro.templates.TemplateListFragment

class ReasonDialogHandler(
    private val fragment: TemplateListFragment
) : suspend (String) -> Boolean {

    override suspend fun invoke(permission: String): Boolean {
        return fragment.requestWritePermission()
    }
}
