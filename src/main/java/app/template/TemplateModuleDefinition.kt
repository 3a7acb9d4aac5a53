package app.template

import com.daldario.pribetro.template.TemplateApi
import com.daldario.pribetro.template.TemplateRepo
import org.koin.core.definition.BeanDefinition
import org.koin.core.definition.Kind
import org.koin.core.definition.Options
import org.koin.core.module.Module

internal object TemplateModuleDefinition : (Module) -> Unit {
    override fun invoke(module: Module) {
        // The definition is registered under TemplateRepo, so lookups by that interface receive
        // TemplateRepoImpl.
        val beanDefinition = BeanDefinition<TemplateRepo>(null, null, TemplateRepo::class)
        beanDefinition.definition = TemplateRepoFactory
        // Kind.Single keeps one shared instance for the container's lifetime.
        beanDefinition.kind = Kind.Single
        // Options are createdAtStart and override, both false, matching the module settings.
        module.declareDefinition(beanDefinition, Options(false, false))
        val beanDefinition2 = BeanDefinition<TemplateApi>(null, null, TemplateApi::class)
        beanDefinition2.definition = TemplateApiFactory
        beanDefinition2.kind = Kind.Single
        module.declareDefinition(beanDefinition2, Options(false, false))
    }
}
