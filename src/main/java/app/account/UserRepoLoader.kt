/*
 * Looks up UserRepo in the global Koin context, casts it to UserRepositoryImpl and returns
 * checkUnlimitedPrivilege's result; the scope argument is unused.
 */
package app.account

import app.user.repo.UserRepositoryImpl
import com.daldario.pribetro.user.UserRepo
import kotlinx.coroutines.CoroutineScope
import org.koin.core.context.GlobalContext

class UserRepoLoader : suspend (CoroutineScope) -> Any? {
    override suspend fun invoke(scope: CoroutineScope): Any? {
        val repo = GlobalContext.get().get<UserRepo>() as UserRepositoryImpl
        return repo.checkUnlimitedPrivilege()
    }
}
