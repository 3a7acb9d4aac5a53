/*
 * Persists the campaign config in a campaign file store through a property delegate.
 */
package app.campaign

import app.cache.resource.CacheStore
import app.cache.resource.PaperCacheStore
import com.daldario.pribetro.campaign.model.RespCampaignConfig

class CampaignCache(cacheManager: CacheStore) {
    /**
     * Requires a PaperCacheStore; any other CacheStore fails the cast.
     */
    private val store = (cacheManager as PaperCacheStore).createFileStore("campaign")

    var config: RespCampaignConfig? by store.delegate("campaign config 20191025")
}
