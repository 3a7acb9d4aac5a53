/*
 * Supplies a Koin definition that builds a SettingsViewModel from the UserRepo and
 * PrivilegeRepository resolved from the current scope.
 */
package app.account

import app.privilege.PrivilegeRepository
import app.settings.SettingsViewModel
import com.daldario.pribetro.user.UserRepo
import org.koin.core.definition.Definition

val settingsViewModelFactory: Definition<SettingsViewModel> = {
  SettingsViewModel(get<UserRepo>(), get<PrivilegeRepository>())
}
