/*
 * Exposes nullable token, authorization and uid strings; CrumbTracker.init stores one on Calvirel.
 */
package app.crumb.spi

interface UserProvider {
    fun fetchToken(): String?

    fun fetchAuthorization(): String?

    fun fetchUid(): String?
}
