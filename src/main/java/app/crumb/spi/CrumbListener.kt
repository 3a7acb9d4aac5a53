package app.crumb.spi

/**
 * CrumbTracker.init stores it on Calvirel as the channel provider.
 */
interface CrumbListener {
    val userAgent: String
}
