/*
 * Immutable status, token and uid triple, where every field is a non-null String.
 */
package com.daldario.pribetro.user.model

import androidx.annotation.Keep

@Keep
data class RespRefreshToken(
    val status: String,
    val token: String,
    val uid: String
)
