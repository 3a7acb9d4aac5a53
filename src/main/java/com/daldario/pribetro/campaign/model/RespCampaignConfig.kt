/*
 * Gson response that holds lists of campaign entries keyed by name, plus a type string.
 */
package com.daldario.pribetro.campaign.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class RespCampaignConfig(
    @SerializedName("campaigns")
    val campaigns: Map<String, List<CampaignSchema>>? = null,
    @SerializedName("type")
    val type: String? = null
) {
    /**
     * Null when the campaigns map is missing or has no "splash" key.
     */
    val splashCampaignData: List<CampaignSchema>?
        get() = campaigns?.get("splash")
}
