package app.auth.signin

import android.content.Context
import android.content.Intent

import androidx.lifecycle.LiveData

import app.viewmodel.BaseViewModel

import b.g.b.a.d.k.f.k_2
import b.g.b.a.d.l.a0
import b.g.b.a.d.l.b0
import b.g.b.a.j.g_2

import com.daldario.pribetro.user.UserRepo
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.common.api.Status
import com.google.android.gms.common.api.internal.BasePendingResult

import f.a.a.a.y0.l.l0

import k.n.s

class GoogleSignInManager(private val appContext: Context,
                          private val userRepository: UserRepo) : BaseViewModel() {

    /**
     * Built once on first use. Sign-out and sign-in both reuse this client.
     */
    private val googleClient by lazy {
        val builder = GoogleSignInOptions.Builder(GoogleSignInOptions.o)
        builder.a.add(GoogleSignInOptions.k_3)
        builder.b()
        // 请求idToken
        builder.d = true
        k.v.s.c("YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com")
        val serverClientId = builder.e
        // This passes only if no server client id was set or it equals the one set next. Otherwise
        // it fails with the message given.
        k.v.s.a(serverClientId == null
                || serverClientId == "YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com",
                "two different server client ids provided" as Any)
        builder.e = "YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com"
        val options = builder.a()
        k.v.s.a(options)
        b.g.b.a.b.a.d.b_2(appContext, options)
    }

    val signedIn: LiveData<Boolean> = s<Boolean>()

    var intentLauncher: ((Intent, Int) -> Unit)? = null

    /**
     * With forceRefresh, a sign-out is started first. It is not awaited: the sign-in intent is
     * built and launched in the same call.
     */
    fun startSignIn(forceRefresh: Boolean) {
        if (forceRefresh) {
            // 先退出当前账号
            val client = googleClient
            val apiClient: GoogleApiClient = client.g
            val clientContext = client.a_4
            val immediateResult = client.c() == 3
            b.g.b.a.b.a.d.d.i.a.a("Signing out")
            b.g.b.a.b.a.d.d.i.a(clientContext)
            val result: BasePendingResult<*>
            // In one branch, the sign-out result is completed at once with a success status. In
            // the other, it is passed through apiClient.
            if (immediateResult) {
                val success = Status.e
                k.v.s.a(success as Any, "Result must not be null" as Any)
                val pendingResult = k_2(apiClient)
                pendingResult.a(success as b.g.b.a.d.k.d)
                result = pendingResult
            } else {
                result = apiClient.a(b.g.b.a.b.a.d.d.j(apiClient))
            }
            val converter = b0()
            val statusConverter = b.g.b.a.d.l.p_2.a
            val taskSource = b.g.b.a.j.b_2<Void>()
            result.a(a0(result, taskSource, converter, statusConverter))
        }

        // 根据客户端类型获取登录Intent
        val client = googleClient
        val clientContext = client.a_4
        val signInIntent: Intent
        // c() - 1 indexes the table, so c() must be at least 1. Values 1 and 2 pick specific
        // intents, and any other value falls back to the NO_IMPL action.
        when (b.g.b.a.b.a.d.i.a_4[client.c() - 1]) {
            1 -> {
                val options = client.c
                b.g.b.a.b.a.d.d.i.a.a("getFallbackSignInIntent()")
                signInIntent = b.g.b.a.b.a.d.d.i.a(clientContext, options)
                signInIntent.action = "com.google.android.gms.auth.APPAUTH_SIGN_IN"
            }
            2 -> signInIntent = b.g.b.a.b.a.d.d.i.a(clientContext, client.c)
            else -> {
                val options = client.c
                b.g.b.a.b.a.d.d.i.a.a("getNoImplementationSignInIntent()")
                signInIntent = b.g.b.a.b.a.d.d.i.a(clientContext, options)
                signInIntent.action = "com.google.android.gms.auth.NO_IMPL"
            }
        }
        // Nothing is launched when intentLauncher is null. Request code 122 must match the check
        // in handleSignInResult.
        intentLauncher?.invoke(signInIntent, 122)
    }

    fun handleSignInResult(requestCode: Int, data: Intent?) {
        // Other request codes are ignored and leave signedIn unchanged.
        if (requestCode == 122) {
            val result = b.g.b.a.b.a.d.d.i.a(data)
            val task: b.g.b.a.j.a<GoogleSignInAccount> = when {
                // A null result or a failing status becomes a failed task. A success status with
                // no account also fails, carrying that status.
                result == null ->
                    b.g.b.a.d.o.e.a(k.v.s.a(Status.g))
                result.a.b() -> result.b?.let { account ->
                    val completedTask = g_2<GoogleSignInAccount>()
                    completedTask.a(account)
                    completedTask
                } ?: b.g.b.a.d.o.e.a(k.v.s.a(result.a))
                else ->
                    b.g.b.a.d.o.e.a(k.v.s.a(result.a))
            }

            // On failure, signedIn is set to false. On success, signedIn is not set here, and the
            // account is handed to GoogleLoginAction.
            if (task.c()) {
                val account = task.b()
                l0.b(this, null, null, GoogleLoginAction(this, account, null), 3, null)
            } else {
                k.v.s.a(signedIn, false)
            }
        }
    }


}
