package app.cache.resource

import app.cache.store.PaperCache
import com.daldario.pribetro.core.cache.model.CachedRemoteResFile

class ResourceCache(cacheManager: CacheStore) {

    /**
     * Throws ClassCastException unless cacheManager is a PaperCacheStore.
     */
    private val appStore = (cacheManager as PaperCacheStore).createFileStore("app")

    /**
     * Runs in declaration order: after appStore is assigned, before fileStore exists.
     */
    init {
        (appStore as PaperCache).delegate("app id")
    }

    private val fileStore = (cacheManager as PaperCacheStore).createFileStore("cachedFile")

    fun getCachedFile(resId: String): CachedRemoteResFile? {
        r.a.a.d.a("getCachedFile : $resId")
        return (fileStore as PaperCache).get(resId) as CachedRemoteResFile?
    }

    fun saveCachedFile(resId: String, file: CachedRemoteResFile) {
        r.a.a.d.a("saveCachedFile : $resId, $file")
        (fileStore as PaperCache).put(resId, file)
    }
}
