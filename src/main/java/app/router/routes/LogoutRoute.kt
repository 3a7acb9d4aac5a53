/*
 * Binds the relative path /logout to LogoutActivity through ActivityRouter.
 */
package app.router.routes

import android.net.Uri
import app.router.ActivityRouter
import com.daldario.pribetro.logout.LogoutActivity

object LogoutRoute : ActivityRouter(Uri.parse("/logout"), LogoutActivity::class)
