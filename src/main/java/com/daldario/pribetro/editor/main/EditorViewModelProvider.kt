/*
 * Supplies the GestureHandler view model that Koin resolves for the stored owner, qualifier and
 * parameters on each call, typed as Any? so it fits a zero-argument function slot.
 */
package com.daldario.pribetro.editor.main

import androidx.lifecycle.ViewModelStoreOwner
import app.editor.selection.GestureHandler
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

class EditorViewModelProvider(
    private val owner: ViewModelStoreOwner,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?
) : () -> Any? {
    override fun invoke(): Any? {
        return owner.getViewModel(qualifier, clazz = GestureHandler::class, parameters = parameters)
    }
}
