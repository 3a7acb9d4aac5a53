package app.sync.check

import app.user.repo.UserRepositoryImpl
import com.daldario.pribetro.user.UserRepo
import k.v.s
import kotlinx.coroutines.CoroutineScope

/**
 * Returns true only when the repository is eligible and not excluded.
 */
val checkUser: suspend CoroutineScope.() -> Boolean = {
    val repo = s.b().b.a(UserRepo::class, null, null) as UserRepo
    (repo as UserRepositoryImpl).isEligible() && !repo.isExcluded()
}
