/*
 * Koin definition function that builds TemplateRepoImpl, resolving each of its five constructor
 * arguments from the scope by their inferred types.
 */
package app.template

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object TemplateRepoFactory :
    (Scope, DefinitionParameters) -> TemplateRepoImpl {
    override fun invoke(
        scope: Scope,
        parameters: DefinitionParameters
    ): TemplateRepoImpl = TemplateRepoImpl(
        scope.get(),
        scope.get(),
        scope.get(),
        scope.get(),
        scope.get()
    )
}
