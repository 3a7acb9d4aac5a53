/*
 * Runs the sign-in screen. onCreate gives the view model a launcher that calls
 * startActivityForResult, observes its finish and signed-in events, then starts sign-in. Activity
 * results go back to the view model. A true signed-in value opens main navigation, and anything
 * else closes the activity.
 */
package com.daldario.pribetro.home

import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.Observer
import app.auth.signin.GoogleSignInManager
import app.auth.signin.BaseHomeActivity
import org.koin.androidx.viewmodel.ext.android.viewModel

class HomeActivity : BaseHomeActivity() {
    val googleLoginViewModel: GoogleSignInManager by viewModel()

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The request code lets the view model match this result to the intent it launched through
        // intentLauncher.
        googleLoginViewModel.handleSignInResult(requestCode, data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // This must be set before startSignIn below, because the view model starts its intents
        // through this lambda.
        googleLoginViewModel.intentLauncher = { intent: Intent, requestCode: Int -> startActivityForResult(intent, requestCode) }

        googleLoginViewModel.finishEvent.observe(this, Observer {
            finish()
        })

        googleLoginViewModel.signedIn.observe(this, Observer { signedIn ->
            if (signedIn == true) {
                openMainNavigation()
            } else {
                finish()
            }
        })

        googleLoginViewModel.startSignIn(false)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        showLoadingViews()
        // A new intent shows the loading views and starts sign-in again, passing true unlike the
        // first call.
        googleLoginViewModel.startSignIn(true)
    }
}
