/*
 * Koin definition function that creates a new SettingsViewModelHost on each call, using neither
 * the scope nor the parameters.
 */
package app.account

import app.settings.SettingsViewModelHost
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object SettingsViewModelHostFactory : (Scope, DefinitionParameters) -> SettingsViewModelHost {
    override fun invoke(scope: Scope, param: DefinitionParameters): SettingsViewModelHost {
        return SettingsViewModelHost()
    }
}
