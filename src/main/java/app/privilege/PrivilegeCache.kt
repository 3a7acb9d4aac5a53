package app.privilege

import app.cache.resource.CacheStore
import app.cache.resource.PaperCacheStore
import app.cache.store.PaperCache
import com.daldario.pribetro.privilege.model.RespPrivileges

/**
 * 特权缓存
 */
@Suppress("UNCHECKED_CAST")
class PrivilegeCache(cacheManager: CacheStore) {
    /**
     * Construction throws ClassCastException unless the injected CacheStore is a PaperCacheStore.
     */
    val cache = (cacheManager as PaperCacheStore).createFileStore("privileges")

    val privileges: RespPrivileges?
        /**
         * 获取缓存的特权
         */
        get() = (cache as PaperCache).get("resources 20191025") as RespPrivileges?
}
