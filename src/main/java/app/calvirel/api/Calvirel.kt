/*
 * Holds process-wide settings read by the network code; the lateinit values must be assigned
 * before the first request, or reading them throws.
 */
package app.calvirel.api

import android.app.Application
import app.crumb.spi.CrumbListener
import app.crumb.spi.ErrorReporter
import app.crumb.spi.UserProvider

object Calvirel {
    lateinit var host: String

    lateinit var application: Application

    lateinit var applicationId: String

    lateinit var versionName: String

    lateinit var userProvider: UserProvider

    var errorReporter: ErrorReporter? = null

    var channelProvider: CrumbListener? = null

    var debug: Boolean = false
}
