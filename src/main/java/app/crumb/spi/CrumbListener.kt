package app.crumb.spi

/**
 * Marker type; CrumbTracker.init stores it on Calvirel as the channel provider.
 */
interface CrumbListener
