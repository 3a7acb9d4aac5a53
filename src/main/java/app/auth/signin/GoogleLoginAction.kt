package app.auth.signin

import app.cache.store.PaperCache
import app.user.repo.UserRepositoryImpl
import app.util.onMain
import app.util.postSafely
import com.daldario.pribetro.user.model.UserInfo
import com.google.android.gms.auth.api.signin.GoogleSignInAccount

class GoogleLoginAction(private val callback: GoogleSignInManager, private val account: GoogleSignInAccount?) {
    suspend operator fun invoke() {
        // A missing email or ID token sends the user back to sign-in and returns before
        // loginResult is posted.
        val email = account?.email ?: run {
            onMain { callback.login(true) }
            return
        }
        val idToken = account.idToken ?: run {
            onMain { callback.login(true) }
            return
        }

        val userRepository = callback.userRepository as UserRepositoryImpl

        val info = if (!userRepository.hasCachedUser()) {
            null
        } else {
            (userRepository.getUserCache().cache as PaperCache)["user info"] as UserInfo?
        }

        // Sign in again only when the cached user belongs to another account
        if (info == null || info.email != email) {
            userRepository.loginWithGoogle(email, idToken)
        }

        // This is posted as success even when the cached user already matches and no new sign-in
        // ran.
        callback.loginResult.postSafely(true)
    }
}
