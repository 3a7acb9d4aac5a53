/*
 * Marker interface with no members, implemented by PaperCache.
 */
package app.cache.store

interface CacheStore {

}
