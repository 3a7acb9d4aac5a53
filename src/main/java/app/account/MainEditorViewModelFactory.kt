/*
 * Supplies a Koin definition that builds a MainEditorViewModel from the TemplateRepo,
 * PrivilegeRepository and UserRepo, each resolved from the current scope.
 */
package app.account

import app.privilege.PrivilegeRepository
import com.daldario.pribetro.editor.main.MainEditorViewModel
import com.daldario.pribetro.template.TemplateRepo
import com.daldario.pribetro.user.UserRepo
import org.koin.core.definition.Definition

val mainEditorViewModelFactory: Definition<MainEditorViewModel> = {
  MainEditorViewModel(get<TemplateRepo>(), get<PrivilegeRepository>(), get<UserRepo>())
}
