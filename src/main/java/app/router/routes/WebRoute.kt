/*
 * Binds the relative path /web to WebActivity through ActivityRouter.
 */
package app.router.routes

import android.net.Uri
import app.router.ActivityRouter
import com.daldario.pribetro.web.WebActivity

object WebRoute : ActivityRouter(Uri.parse("/web"), WebActivity::class)
