/*
 * Retrofit suspend endpoint that fetches the campaign configuration; the response may be null.
 */
package com.daldario.pribetro.campaign

import com.daldario.pribetro.campaign.model.RespCampaignConfig
import retrofit2.http.GET

interface CampaignApi {
    @GET("/mood/configs/campaigns")
    suspend fun getAdCampaigns(): RespCampaignConfig?
}
