/*
 * Launch target for routers; its context lets UriRouter build explicit intents.
 */
package app.router

import android.content.Context
import android.content.Intent

abstract class Launcher(val context: Context) {

    abstract fun start(intent: Intent)
    abstract fun startForResult(intent: Intent, requestCode: Int)
}
