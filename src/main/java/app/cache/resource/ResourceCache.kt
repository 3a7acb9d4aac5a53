/*
 * Keeps cached remote resource files, keyed by resource id, in a PaperCache named "cachedFile",
 * and logs each read and write. It also opens a store named "app". Both stores come from casting
 * the given CacheStore to PaperCacheStore, so the argument must be that class.
 */
package app.cache.resource

import com.daldario.pribetro.core.cache.model.CachedRemoteResFile
import timber.log.Timber

class ResourceCache(cacheManager: CacheStore) {

    private val appStore = (cacheManager as PaperCacheStore).createFileStore("app")

    init {
        appStore.delegate<String>("app id")
    }

    private val fileStore = (cacheManager as PaperCacheStore).createFileStore("cachedFile")

    fun getCachedFile(resId: String): CachedRemoteResFile? {
        Timber.d("getCachedFile : $resId")
        return fileStore.get<CachedRemoteResFile>(resId)
    }

    fun saveCachedFile(resId: String, file: CachedRemoteResFile) {
        Timber.d("saveCachedFile : $resId, $file")
        fileStore.put(resId, file)
    }
}
