package app.aspect

/**
 * Gives the headers that every request of the app carries.
 */
interface HeaderProvider {
    val headers: List<Pair<String, String>>
}
