/*
 * Subscription request in which both productId and token may be null.
 */
package com.daldario.pribetro.user.model

import androidx.annotation.Keep

@Keep
data class ReqGoogleSubscription(
    val productId: String?,
    val token: String?
)
