/*
 * Binds the relative path /popup to PopupActivity through ActivityRouter.
 */
package app.router.routes

import android.net.Uri
import app.router.ActivityRouter
import com.daldario.pribetro.popup.PopupActivity

object PopupRoute : ActivityRouter(Uri.parse("/popup"), PopupActivity::class)
