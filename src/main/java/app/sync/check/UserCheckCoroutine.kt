package app.sync.check

import app.user.repo.UserRepositoryImpl
import com.daldario.pribetro.user.UserRepo
import app.global.koin
import kotlinx.coroutines.CoroutineScope

/**
 * Returns true only when a user is signed in and is not Pro.
 */
val checkUser: suspend CoroutineScope.() -> Boolean = {
    val repo = koin.get<UserRepo>()
    (repo as UserRepositoryImpl).hasCachedUser() && !repo.checkUnlimitedPrivilege()
}
