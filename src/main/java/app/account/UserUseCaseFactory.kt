package app.account

import app.privilege.PrivilegeRepository
import app.settings.SettingsViewModel
import com.daldario.pribetro.user.UserRepo
import org.koin.core.definition.Definition

/**
 * Resolves both repositories from Koin, and a missing definition makes resolution throw.
 */
val userUseCaseFactory: Definition<SettingsViewModel> = {
  SettingsViewModel(get<UserRepo>(), get<PrivilegeRepository>())
}
