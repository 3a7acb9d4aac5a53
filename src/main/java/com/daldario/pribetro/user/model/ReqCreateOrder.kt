/*
 * Order request with an item list and a payment channel; meta defaults to an empty string.
 */
package com.daldario.pribetro.user.model

import androidx.annotation.Keep

@Keep
data class ReqCreateOrder(
    val items: List<OrderItem>,
    val paymentChannel: String,
    val meta: String = ""
)
