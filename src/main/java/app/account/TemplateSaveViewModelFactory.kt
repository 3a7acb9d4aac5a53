/*
 * Supplies a Koin definition that builds a TemplateSaveViewModel from the Android Context and the
 * TemplateRepo, both resolved from the current Koin scope.
 */
package app.account

import android.content.Context
import app.editor.load.TemplateSaveViewModel
import com.daldario.pribetro.template.TemplateRepo
import org.koin.core.definition.Definition

val templateSaveViewModelFactory: Definition<TemplateSaveViewModel> = {
  TemplateSaveViewModel(get<Context>(), get<TemplateRepo>())
}
