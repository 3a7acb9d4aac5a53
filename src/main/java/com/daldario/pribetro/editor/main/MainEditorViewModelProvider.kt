/*
 * Resolves the MainEditorViewModel through Koin from the store owner with the stored qualifier and
 * parameters each time it is invoked, returned as Any? for a zero-argument function slot.
 */
package com.daldario.pribetro.editor.main

import androidx.lifecycle.ViewModelStoreOwner
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

class MainEditorViewModelProvider(
    private val owner: ViewModelStoreOwner,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?
) : () -> Any? {
    override fun invoke(): Any? {
        return owner.getViewModel(qualifier, clazz = MainEditorViewModel::class, parameters = parameters)
    }
}
