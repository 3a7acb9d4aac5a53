/*
 * Fallback router that accepts every intent. route and routeForResult pass the intent through the
 * forward interceptors, launch the result, then run the backward interceptors. They return true
 * only when both chains finish without a null or an exception.
 */
package app.router

import android.content.Intent
import android.util.Log

/**
 * Default click deeplink support to explicit or implicit Context.
 */
object DefaultRouter : BaseRouter() {

    override val interceptorFactories: List<Pair<Int, InterceptorFactory>>
        get() = Router.config.globalInterceptorFactoryList

    override fun canHandle(intent: Intent): Boolean {
        // Default router handles all intents.
        return true
    }

    override fun route(launcher: Launcher, intent: Intent): Boolean {
        try {
            // A null from the forward chain means nothing is launched and false is returned.
            forwardInterceptors(launcher, intent)?.let { forwardedIntent ->
                launcher.start(forwardedIntent)

                // The launch has already happened, so a null here still leaves the activity
                // started but reports false.
                if (backwardInterceptors(launcher, forwardedIntent) != null) {
                    return true
                }
            }
        } catch (t: Exception) {
            // Exceptions from interceptors or the launcher, such as ContextLauncher's
            // startForResult, are logged and turned into false.
            Log.e("Router", "Can't start: ", t)
        }
        return false
    }

    override fun routeForResult(launcher: Launcher, requestCode: Int, intent: Intent): Boolean {
        try {
            forwardInterceptors(launcher, intent)?.let { forwardedIntent ->
                launcher.startForResult(forwardedIntent, requestCode)

                if (backwardInterceptors(launcher, forwardedIntent) != null) {
                    return true
                }
            }
        } catch (t: Exception) {
            Log.e("Router", "Can't start: ", t)
        }
        return false
    }
}
