/*
 * Immutable holder for one price entry, carrying raw and localized amounts and optional remarks.
 */
package com.daldario.pribetro.user.model

import androidx.annotation.Keep

@Keep
data class ProPrice(
    val attributes: List<Int>,
    val enable: Boolean,
    val expireAt: Long?,
    val localizedOriginalPrice: String,
    val localizedPrice: String,
    val localizedUnit: String,
    val originalPrice: Int,
    val ownershipType: String,
    val payment: String,
    val price: Int,
    val priceRemark: Remark?,
    val productId: Int,
    val remark: Remark?,
    val style: String?
) {
    /**
     * Recomputed on every read and, sitting outside the constructor, ignored by equals and copy;
     * price 499 against originalPrice 999 gives true, equal values give false.
     */
    val discount get() = price < originalPrice
}
