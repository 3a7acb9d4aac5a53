/*
 * Binds the relative path /shop to ProOptionsActivity through ActivityRouter.
 */
package app.router.routes

import android.net.Uri
import app.router.ActivityRouter
import com.daldario.pribetro.pro.ProOptionsActivity

object ShopRoute : ActivityRouter(Uri.parse("/shop"), ProOptionsActivity::class)
