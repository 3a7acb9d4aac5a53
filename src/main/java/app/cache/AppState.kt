/*
 * Holds shared process state; `enabled` turns on FilterProcessor's thread check.
 */
package app.cache

import android.app.Application

object AppState {
    var counter = 0

    lateinit var application: Application

    var enabled = true
}
