/*
 * Supplies a Koin definition that builds a TemplateViewModel from the TemplateRepo,
 * PrivilegeRepository and UserRepo, each resolved from the current Koin scope.
 */
package app.account

import app.privilege.PrivilegeRepository
import app.template.ui.TemplateViewModel
import com.daldario.pribetro.template.TemplateRepo
import com.daldario.pribetro.user.UserRepo
import org.koin.core.definition.Definition

val templateViewModelFactory: Definition<TemplateViewModel> = {
  TemplateViewModel(get<TemplateRepo>(), get<PrivilegeRepository>(), get<UserRepo>())
}
