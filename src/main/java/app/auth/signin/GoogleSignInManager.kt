/*
 * Runs Google sign-in from a view model. startSignIn passes the client's sign-in intent, with
 * request code 122, to intentLauncher, and the host must send the activity result back into
 * handleSignInResult. A successful account goes to GoogleLoginAction in a coroutine, and a failed
 * task sets signedIn to false.
 */
package app.auth.signin

import android.content.Context
import android.content.Intent

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import app.util.update
import app.viewmodel.BaseViewModel

import com.daldario.pribetro.user.UserRepo
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInOptions

import kotlinx.coroutines.launch

class GoogleSignInManager(private val appContext: Context,
                          val userRepository: UserRepo) : BaseViewModel() {

    /**
     * Built on first use from the application context, and requests the email and an ID token.
     */
    private val googleClient by lazy {
        val builder = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
        builder.requestEmail()
        // 请求idToken
        builder.requestIdToken("YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com")
        val options = builder.build()
        GoogleSignIn.getClient(appContext, options)
    }

    val signedIn: LiveData<Boolean> = MutableLiveData<Boolean>()

    /**
     * HomeActivity closes when this is posted.
     */
    val finishEvent: LiveData<Unit> = MutableLiveData<Unit>()

    /**
     * The host must set this before calling startSignIn; while it is null, no sign-in screen
     * opens.
     */
    var intentLauncher: ((Intent, Int) -> Unit)? = null

    fun startSignIn(forceRefresh: Boolean) {
        if (forceRefresh) {
            // 先退出当前账号
            googleClient.signOut()
        }

        // 根据客户端类型获取登录Intent
        val signInIntent: Intent = googleClient.signInIntent
        intentLauncher?.invoke(signInIntent, 122)
    }

    fun handleSignInResult(requestCode: Int, data: Intent?) {
        // Other request codes are ignored, so this value must match the one startSignIn uses.
        if (requestCode == 122) {
            // A missing result or a failing status gives a failed task.
            val task = GoogleSignIn.getSignedInAccountFromIntent(data)

            if (task.isSuccessful) {
                val account = task.result
                launch { GoogleLoginAction(this@GoogleSignInManager, account)() }
            } else {
                signedIn.update(false)
            }
        }
    }


}
