package app.cache.resource

import app.cache.store.PaperCache
import com.daldario.pribetro.core.cache.model.CachedRemoteResFile
import timber.log.Timber

class ResourceCache(cacheManager: CacheStore) {

    /**
     * Throws ClassCastException unless cacheManager is a PaperCacheStore.
     */
    private val appStore = (cacheManager as PaperCacheStore).createFileStore("app")

    /**
     * Runs in declaration order: after appStore is assigned, before fileStore exists.
     */
    init {
        (appStore as PaperCache).delegate<String>("app id")
    }

    private val fileStore = (cacheManager as PaperCacheStore).createFileStore("cachedFile")

    fun getCachedFile(resId: String): CachedRemoteResFile? {
        Timber.d("getCachedFile : $resId")
        return (fileStore as PaperCache).get(resId) as CachedRemoteResFile?
    }

    fun saveCachedFile(resId: String, file: CachedRemoteResFile) {
        Timber.d("saveCachedFile : $resId, $file")
        (fileStore as PaperCache).put(resId, file)
    }
}
