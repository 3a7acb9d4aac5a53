/*
 * Immutable data holder for a purchasable option, bundling its items with a list of ProPrice
 * entries.
 */
package com.daldario.pribetro.user.model

import androidx.annotation.Keep

@Keep
data class ProOption(
    val basePrice: Int,
    val enabled: Boolean,
    val id: Int,
    val items: List<ProItems>,
    val name: String,
    val paymentChannels: List<Any>,
    val price: List<ProPrice>,
    val requiredFeatures: List<Any>,
    val style: String?,
    val tags: List<Any>,
    val thumbnailUrl: String?,
    val type: String
)
