/*
 * Koin definition function that builds a GoogleSignInManager from the Context and UserRepo
 * resolved in the given scope; the definition parameters are ignored.
 */
package app.account

import android.content.Context
import app.auth.signin.GoogleSignInManager
import com.daldario.pribetro.user.UserRepo
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object GoogleSignInManagerFactory : (Scope, DefinitionParameters) -> GoogleSignInManager {
    override fun invoke(scope: Scope, param: DefinitionParameters): GoogleSignInManager {
        return GoogleSignInManager(scope.get<Context>(), scope.get<UserRepo>())
    }
}
