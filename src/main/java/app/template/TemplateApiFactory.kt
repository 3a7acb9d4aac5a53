/*
 * Koin definition function that resolves the shared Retrofit instance from the scope and has it
 * generate the TemplateApi implementation.
 */
package app.template

import com.daldario.pribetro.template.TemplateApi
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope
import retrofit2.Retrofit

internal object TemplateApiFactory :
    (Scope, DefinitionParameters) -> TemplateApi {
    override fun invoke(
        scope: Scope,
        parameters: DefinitionParameters
    ): TemplateApi = scope.get<Retrofit>().create(TemplateApi::class.java)
}
