/*
 * Supplies the string-keyed map that CrumbTracker serializes into each event's extra field.
 */
package app.crumb.extra

interface ExtraProvider {
    fun loadMemberships(): Map<String, Any>
}
