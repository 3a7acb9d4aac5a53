/*
 * Binds the relative path /settings to SettingsActivity through ActivityRouter.
 */
package app.router.routes

import android.net.Uri
import app.router.ActivityRouter
import com.daldario.pribetro.settings.SettingsActivity

object SettingsRoute : ActivityRouter(Uri.parse("/settings"), SettingsActivity::class)
