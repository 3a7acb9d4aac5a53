/*
 * Acts as a WebViewContainer callback whose load and action-URI events do nothing unless a
 * subclass overrides them. openIntent ignores a null intent and passes any other intent to
 * Router.route together with the activity.
 */
package app.web.client

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import androidx.fragment.app.Fragment
import app.router.Router
import com.daldario.pribetro.web.widiget.WebViewContainer
import app.router.FragmentLauncher
import app.router.route
import timber.log.Timber

abstract class ActivityNavigator(private val activity: Activity) : WebViewContainer.Callback {
    private val fragment: Fragment? = null

    override fun onLoaded() { }
    override fun onActionUri(uri: Uri) { }

    open fun openIntent(intent: Intent?) {
        if (intent == null) {
            return
        }

        try {
            if (activity != null) {
                Router.route(activity, intent)
            } else {
                fragment?.let { FragmentLauncher(it).route(intent) }
            }
        } catch (e: ActivityNotFoundException) {
            Timber.d(e)
        }
    }
}
