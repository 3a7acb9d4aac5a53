package app.campaign

import app.cache.resource.CacheStore
import com.daldario.pribetro.campaign.model.RespCampaignConfig

class CampaignCache(cacheManager: CacheStore) {
    private val store = cacheManager.createFileStore("campaign")

    /**
     * Changing this key leaves any config stored under the old key unread.
     */
    var campaign: RespCampaignConfig? by store.delegate("campaign config 20191025")
}
