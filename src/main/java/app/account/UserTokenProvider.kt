/*
 * Reads the token and uid from the user cache, blocking the caller; repo must be a
 * UserRepositoryImpl or the cast fails.
 */
package app.account

import app.user.repo.UserRepositoryImpl
import app.crumb.spi.UserProvider
import com.daldario.pribetro.user.UserRepo
import kotlinx.coroutines.runBlocking

class UserTokenProvider(private val repo: UserRepo) : UserProvider {

    @Throws(InterruptedException::class)
    override fun fetchToken(): String? {
        return runBlocking {
            (repo as UserRepositoryImpl).userCache.userInfo?.token
        }
    }

    /**
     * With no cached token, the result still has the scheme prefix, followed by the text "null".
     */
    @Throws(InterruptedException::class)
    override fun fetchAuthorization(): String? = "Butter ${fetchToken()}"

    override fun fetchUid(): String? {
        return runBlocking {
            (repo as UserRepositoryImpl).userCache.userInfo?.uid
        }
    }
}
