package app.crumb.spi

/**
 * Gives the trace text that CalvirelApi sends, encrypted, with each batch of events.
 */
interface ErrorReporter {
    fun get(): String?
}
