/*
 * Opens the "uploader" file store; the cast throws unless PaperCacheStore.
 */
package app.network

import app.cache.resource.CacheStore
import app.cache.resource.PaperCacheStore

class UploaderStore(cacheManager: CacheStore) {
    val cache = (cacheManager as PaperCacheStore).createFileStore("uploader")
}
