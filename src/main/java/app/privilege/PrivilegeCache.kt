/*
 * Reads cached privilege data from a file store named privileges. The given store must be a
 * PaperCacheStore, or construction throws ClassCastException.
 */
package app.privilege

import app.cache.resource.CacheStore
import app.cache.resource.PaperCacheStore
import com.daldario.pribetro.privilege.model.RespPrivileges

/**
 * 特权缓存
 */
class PrivilegeCache(cacheManager: CacheStore) {
    val cache = (cacheManager as PaperCacheStore).createFileStore("privileges")

    val privileges: RespPrivileges?
        /**
         * 获取缓存的特权
         */
        get() = cache.get<RespPrivileges>("resources 20191025")
}
