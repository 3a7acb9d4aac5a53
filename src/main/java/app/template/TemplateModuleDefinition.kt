package app.template

import com.daldario.pribetro.template.TemplateApi
import com.daldario.pribetro.template.TemplateRepo
import org.koin.core.module.Module

internal object TemplateModuleDefinition : (Module) -> Unit {
    override fun invoke(module: Module) {
        // The definition is registered under TemplateRepo, so lookups by that interface receive
        // TemplateRepoImpl.
        // single keeps one shared instance for the container's lifetime; createdAtStart and
        // override stay false, matching the module settings.
        module.single<TemplateRepo>(definition = TemplateRepoFactory)
        module.single<TemplateApi>(definition = TemplateApiFactory)
    }
}
