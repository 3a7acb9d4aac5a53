/*
 * Logs each received throwable to logcat, but only in debug mode.
 */
package app.calvirel.api

import android.util.Log
import io.reactivex.functions.Consumer

object ErrorLogger: Consumer<Throwable> {
    override fun accept(t: Throwable?) {
        if (Calvirel.debug) Log.e("CalvirelApi", "post", t)
    }
}
