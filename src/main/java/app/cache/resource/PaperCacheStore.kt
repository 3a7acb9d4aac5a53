/*
 * Sets up Paper storage when constructed, with verbose logging when DebugInfo.debug is set.
 * Cached-file reads and writes go to a ResourceCache, which asks this store for named PaperCache
 * instances through createFileStore.
 */
package app.cache.resource

import android.content.Context
import android.util.Log
import app.debug.DebugInfo
import app.cache.store.PaperCache
import com.daldario.pribetro.core.cache.model.CachedRemoteResFile
import io.paperdb.Paper

class PaperCacheStore(context: Context) : CacheStore {
    init {
        Paper.init(context)

        if (DebugInfo.debug) {
            Paper.setLogLevel(Log.VERBOSE)
        }
    }

    /**
     * Built on the first get or save call rather than at construction.
     */
    private val appCache by lazy {
        ResourceCache(this)
    }

    fun getCachedFile(resId: String): CachedRemoteResFile? {
        return appCache.getCachedFile(resId)
    }

    fun saveCachedFile(resId: String, file: CachedRemoteResFile) {
        appCache.saveCachedFile(resId, file)
    }

    fun createFileStore(cacheFileName: String): PaperCache {
        return PaperCache(cacheFileName)
    }
}
