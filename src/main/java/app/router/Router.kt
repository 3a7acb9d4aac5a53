/*
 * Turns a path, Uri or Intent into an activity launch. A path is parsed into a Uri, and the Uri
 * becomes the data of a new Intent. That Intent goes to the first router in routerConfig whose
 * canHandle accepts it, or to DefaultRouter when none does. The Router object and the Activity and
 * Context extensions wrap their receiver in ActivityLauncher or ContextLauncher and enter that
 * chain. routerConfig is built once, when the file is loaded, from DefaultRoutes.
 */
package app.router

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import app.router.registry.RouteRegistry
import app.router.routes.DefaultRoutes

/**
 * Parsed on first read; any throw is logged and replaced by a Uri parsed from an empty string.
 */
private val baseUri: Uri by lazy {
    try {
        Uri.parse("pribetro:///")
    } catch (e: Throwable) {
        Log.w(
                "Router",
                "No baseUri be found, maybe you should add a @RouterBaseUri annotation on any class.",
                e
        )
        Uri.parse("")
    }
}

// Falls back to an empty configuration when the generated routes cannot be loaded.
val routerConfig: RouterConfig = try {
    // Copied into a HashSet, so the find in the Intent overload walks routers in hash order, not
    // the order DefaultRoutes lists them.
    val routers = HashSet(DefaultRoutes.routers)
    val interceptorFactories = ArrayList(DefaultRoutes.globalInterceptorFactoryList)
    RouteRegistry(interceptorFactories, routers)
} catch (e: Throwable) {
    Log.w("Router", "init error, maybe the annotation is not be used: ", e)
    // With this empty config, every route falls through to DefaultRouter.
    object : RouterConfig(emptyList(), emptySet()) {}
}

/**
 * The names that callers use for this file's functions and values.
 */
object Router {
    val baseUri: Uri get() = app.router.baseUri
    val config: RouterConfig get() = routerConfig

    fun route(activity: Activity, intent: Intent): Boolean = activity.route(intent)

    fun route(activity: Activity, path: String): Boolean = activity.route(path)

    fun route(context: Context, path: String): Boolean = context.route(path)

    fun route(context: Context, uri: Uri): Boolean = context.route(uri)

    fun route(context: Context, intent: Intent): Boolean = context.route(intent)
}

fun Activity.route(path: String): Boolean = ActivityLauncher(this).route(path)

fun Activity.route(intent: Intent): Boolean = ActivityLauncher(this).route(intent)

fun Context.route(path: String): Boolean = ContextLauncher(this).route(path)

fun Context.route(uri: Uri): Boolean = ContextLauncher(this).route(uri, false, null)

fun Context.route(intent: Intent): Boolean = ContextLauncher(this).route(intent)

fun Launcher.route(
        path: String,
        forResult: Boolean = false,
        requestCode: Int? = null
): Boolean {
    val uri = Uri.parse(path)
    return route(uri, forResult, requestCode)
}

fun Launcher.route(
        uri: Uri,
        forResult: Boolean = false,
        requestCode: Int? = null
): Boolean {
    val intent = Intent().apply {
        data = uri
    }
    return route(intent, forResult, requestCode)
}

fun Launcher.route(
        intent: Intent,
        forResult: Boolean = false,
        requestCode: Int? = null
): Boolean {
    val router = routerConfig.routers.find {
        it.canHandle(intent)
    } ?: DefaultRouter
    return if (forResult) {
        // Asking for a result without a requestCode throws IllegalStateException here, and nothing
        // in this chain catches it.
        val resultRequestCode = requestCode ?: error("Request code is not set")
        router.routeForResult(this, resultRequestCode, intent)
    } else {
        router.route(this, intent)
    }
}
