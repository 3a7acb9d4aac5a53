/*
 * Gson model for one campaign entry, pairing a vendor tag with a payload string; both fields
 * default to null.
 */
package com.daldario.pribetro.campaign.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class CampaignSchema(
    @SerializedName("payload")
    val payload: String? = null,
    @SerializedName("vendor")
    val vendor: String? = null
) {
    companion object {
        const val VENDOR_BUTTER = "butter"
    }
}
