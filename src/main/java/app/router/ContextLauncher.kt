/*
 * Launches from a plain Context, which needs FLAG_ACTIVITY_NEW_TASK; startForResult always throws
 * IllegalStateException.
 */
package app.router

import android.content.Context
import android.content.Intent

/**
 * Context Launcher
 */
class ContextLauncher(context: Context) : Launcher(context) {

    override fun start(intent: Intent) {
        // Activity requires this flag.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }

    override fun startForResult(intent: Intent, requestCode: Int) {
        // error() throws here, so the routers' routeForResult catches it and reports false.
        error("Not implement")
    }
}
