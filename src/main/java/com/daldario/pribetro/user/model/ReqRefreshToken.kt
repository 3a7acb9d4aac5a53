/*
 * Refresh request carrying an identification string; type has a default when omitted.
 */
package com.daldario.pribetro.user.model

import androidx.annotation.Keep

@Keep
data class ReqRefreshToken(
    val identification: String,
    val type: String = "identification"
)
