/*
 * Matches intents against a fixed router Uri and launches a fixed destination class. When the
 * router Uri has no path, or the intent has no data, canHandle compares the intent's explicit
 * component with the destination. Otherwise it needs equal scheme and host, each falling back to
 * Router.baseUri, and the router's path segments must prefix the deeplink's. route and
 * routeForResult set the destination only for path-based routers, then wrap the launch in
 * BaseRouter's interceptor chains.
 */
package app.router

import android.content.Intent
import android.net.Uri
import android.util.Log
import kotlin.reflect.KClass

/**
 * Base router of the Uri format route
 */
abstract class UriRouter(
    private val routerUri: Uri,
    private val destination: KClass<*>
) : BaseRouter() {

    /**
     * Cached because routerUri cannot change after construction.
     */
    private val pathNotEmpty: Boolean by lazy {
        routerUri.path.isNullOrEmpty().not()
    }

    override fun canHandle(intent: Intent): Boolean {
        if (routerUri.path.isNullOrEmpty()) {
            // If the path of the router is empty, this will check the destination only
            return destination matchClassName intent
        }

        // Get the target uri
        val targetUri = intent.data ?: return destination matchClassName intent

        if (resolveScheme(routerUri) != resolveScheme(targetUri) || resolveHost(routerUri) != resolveHost(targetUri)) {
            return false
        }

        // Compatible with deeplink prefix matching
        val routerSegments = routerUri.pathSegments
        val deeplinkSegments = targetUri.pathSegments

        // This is a prefix match: router segments [item] accept [item, 42] but reject [] or
        // [items].
        return routerSegments.size <= deeplinkSegments.size && routerSegments.withIndex().all { (index, segment) ->
            segment == deeplinkSegments[index]
        }
    }

    private infix fun KClass<*>.matchClassName(intent: Intent): Boolean {
        // An intent without an explicit component never matches.
        return java.canonicalName == intent.component?.className
    }

    private fun resolveScheme(uri: Uri): String {
        return when {
            uri.scheme != null -> uri.scheme!!
            Router.baseUri.scheme != null -> Router.baseUri.scheme!!
            else -> error("The uri has no scheme been set.")
        }
    }

    private fun resolveHost(uri: Uri): String {
        return when {
            uri.host != null -> uri.host!!
            Router.baseUri.host != null -> Router.baseUri.host!!
            else -> error("The uri has no host been set.")
        }
    }

    override fun route(launcher: Launcher, intent: Intent): Boolean {
        try {
            if (pathNotEmpty) {
                // Overwrites the caller's intent component with the destination; path-less routers
                // leave the component as it was matched.
                intent.setClass(launcher.context, destination.java)
            }

            forwardInterceptors(launcher, intent)?.let { forwardedIntent ->
                launcher.start(forwardedIntent)

                if (backwardInterceptors(launcher, forwardedIntent) != null) {
                    return true
                }
            }
        } catch (t: Exception) {
            // Launcher or interceptor exceptions are logged, and the route reports false.
            Log.e("Router", "Unable to start this router: ", t)
        }
        return false
    }

    override fun routeForResult(launcher: Launcher, requestCode: Int, intent: Intent): Boolean {
        try {
            if (pathNotEmpty) {
                intent.setClass(launcher.context, destination.java)
            }

            forwardInterceptors(launcher, intent)?.let { forwardedIntent ->
                launcher.startForResult(forwardedIntent, requestCode)

                if (backwardInterceptors(launcher, forwardedIntent) != null) {
                    return true
                }
            }
        } catch (t: Exception) {
            Log.e("Router", "Unable to start this router for result: ", t)
        }
        return false
    }
}
