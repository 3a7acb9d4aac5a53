package app.account

import app.editor.panel.TextEditorViewModel
import app.privilege.PrivilegeRepository
import com.daldario.pribetro.template.TemplateRepo
import com.daldario.pribetro.user.UserRepo
import org.koin.core.definition.Definition

/**
 * Takes the same three repositories, in the same order, as mainEditorViewModelFactory.
 */
val textEditorViewModelFactory: Definition<TextEditorViewModel> = {
  TextEditorViewModel(get<TemplateRepo>(), get<PrivilegeRepository>(), get<UserRepo>())
}
