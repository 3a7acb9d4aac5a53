/*
 * Keep-annotated holder of charge data and id; paymentChannel may be null.
 */
package com.daldario.pribetro.user.model

import androidx.annotation.Keep

@Keep
data class OrderCharge(val data: String, val id: String, val paymentChannel: String?)
