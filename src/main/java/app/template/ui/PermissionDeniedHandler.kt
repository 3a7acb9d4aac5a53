/*
 * Callback that reports a denied write permission by having the fragment show its error.
 */
package app.template.ui

import com.daldario.pribetro.templates.TemplateListFragment

class PermissionDeniedHandler(
    private val fragment: TemplateListFragment
) : () -> Unit {

    override fun invoke() {
        fragment.showWritePermissionError()
    }
}
