/*
 * Immutable order record: charge, item list, payment channel names, integer price, status, uid and
 * a meta string.
 */
package com.daldario.pribetro.user.model

import androidx.annotation.Keep

@Keep
data class RespOrder(
        val charge: OrderCharge,
        val id: String,
        val items: List<OrderItem>,
        val meta: String,
        val paymentChannels: List<String>,
        val price: Int,
        val status: String,
        val uid: String
)
