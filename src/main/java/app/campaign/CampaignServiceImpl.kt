/*
 * Holds the campaign API and builds its CampaignCache lazily, on first access.
 */
package app.campaign

import app.cache.resource.CacheStore
import com.daldario.pribetro.campaign.CampaignApi

class CampaignServiceImpl(val api: CampaignApi, private val cacheManager: CacheStore) : CampaignService {
    val campaignCache by lazy {
        CampaignCache(cacheManager)
    }
}
