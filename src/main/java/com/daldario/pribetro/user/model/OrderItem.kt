/*
 * Keep-annotated order entry holding a payment string; meta defaults to empty.
 */
package com.daldario.pribetro.user.model

import androidx.annotation.Keep

@Keep
data class OrderItem(val payment: String, val meta: String = "")
