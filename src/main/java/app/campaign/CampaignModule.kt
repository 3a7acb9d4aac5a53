/*
 * Koin module registering one CampaignService singleton, built from a Retrofit-created CampaignApi
 * and a resolved CacheStore.
 */
package app.campaign

import com.daldario.pribetro.campaign.CampaignApi
import org.koin.dsl.module as koinModule
import retrofit2.Retrofit

object CampaignModule {
    val module = koinModule {
        single<CampaignService> { CampaignServiceImpl(get<Retrofit>().create(CampaignApi::class.java), get()) }
    }
}
