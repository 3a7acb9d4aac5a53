package app.auth.signin

import app.user.repo.UserRepositoryImpl
import app.util.update
import app.util.withMain
import com.daldario.pribetro.user.model.UserInfo
import com.google.android.gms.auth.api.signin.GoogleSignInAccount

class GoogleLoginAction(private val manager: GoogleSignInManager, private val account: GoogleSignInAccount?) {
    suspend operator fun invoke() {
        // A missing email or ID token sends the user back to sign-in and returns before
        // signedIn is posted.
        val email = account?.email ?: run {
            withMain { manager.startSignIn(true) }
            return
        }
        val idToken = account.idToken ?: run {
            withMain { manager.startSignIn(true) }
            return
        }

        val userRepository = manager.userRepository as UserRepositoryImpl

        val info = if (!userRepository.hasCachedUser()) {
            null
        } else {
            userRepository.userCache.userInfoCache.get<UserInfo>("user info")
        }

        // Sign in again only when the cached user belongs to another account
        if (info == null || info.email != email) {
            userRepository.loginWithGoogle(email, idToken)
        }

        // This is posted as success even when the cached user already matches and no new sign-in
        // ran.
        manager.signedIn.update(true)
    }
}
