/*
 * Runs the interceptor chain shared by all routers. The router's own prioritized factories and
 * Router.config's global ones are sorted by descending priority. forwardInterceptors applies them
 * in that order before a launch, and backwardInterceptors applies them in reverse after it.
 */
package app.router

import android.content.Intent

/**
 * Base router of all routers
 */
abstract class BaseRouter {

    /**
     * Built on first use, so later changes to either factory list are not picked up.
     */
    private val actualInterceptors: List<InterceptorFactory> by lazy {
        val factories = interceptorFactories + Router.config.globalInterceptorFactoryList
        factories.sortedWith(PriorityComparator()).map { it.second }
    }

    open val interceptorFactories: List<Pair<Int, InterceptorFactory>>
        get() = emptyList()

    internal fun forwardInterceptors(launcher: Launcher, intent: Intent): Intent? {
        var pendingIntent = intent
        // Convert intent forwardly.
        actualInterceptors.forEach {
            // A null from any interceptor returns null from the whole function and skips the
            // remaining interceptors.
            pendingIntent = it.get().interceptForward(launcher, pendingIntent) ?: return null
        }
        return pendingIntent
    }

    internal fun backwardInterceptors(launcher: Launcher, intent: Intent): Intent? {
        var pendingIntent = intent
        // Convert intent backwardly.
        val iterator = actualInterceptors.listIterator(actualInterceptors.size)
        while (iterator.hasPrevious()) {
            pendingIntent = iterator.previous().get().interceptReverse(launcher, pendingIntent) ?: return null
        }
        return pendingIntent
    }

    abstract fun canHandle(intent: Intent): Boolean
    abstract fun routeForResult(launcher: Launcher, requestCode: Int, intent: Intent): Boolean
    abstract fun route(launcher: Launcher, intent: Intent): Boolean
}
