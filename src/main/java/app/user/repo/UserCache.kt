/*
 * Wraps two named file stores taken from a PaperCacheStore, one for user info and one for product
 * data; any other CacheStore fails the cast at construction.
 */
package app.user.repo

import app.cache.resource.CacheStore
import app.cache.resource.PaperCacheStore
import com.daldario.pribetro.user.model.UserInfo

class UserCache(cacheManager: CacheStore) {
    val userInfoCache = (cacheManager as PaperCacheStore).createFileStore("user")
    val productCache = (cacheManager as PaperCacheStore).createFileStore("product")

    val userInfo: UserInfo?
        get() = userInfoCache["user info"]


    fun isProOptionsFresh(): Boolean {
        // Fresh means modified less than 2 * 60 * 1000 = 120000 ms ago.
        return System.currentTimeMillis() - productCache.getLastModified("pro options 20190924") < 2 * 60 * 1000
    }

    fun clearUserInfo() {
        userInfoCache.clear()
    }
}
