/*
 * Registers one shared PaperCacheStore as the CacheStore, built from a container-resolved Context.
 */
package app.cache.resource

import org.koin.dsl.module

val cacheModule = module {
    single<CacheStore> { PaperCacheStore(get()) }
}
