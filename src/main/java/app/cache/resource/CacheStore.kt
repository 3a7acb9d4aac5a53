/*
 * Declares an empty marker type under which the Paper-backed store is registered.
 */
package app.cache.resource

interface CacheStore {
}
