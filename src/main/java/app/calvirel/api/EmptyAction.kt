/*
 * A reusable RxJava Action whose run does nothing when invoked.
 */
package app.calvirel.api

import io.reactivex.functions.Action

object EmptyAction: Action {
    override fun run() {}
}
