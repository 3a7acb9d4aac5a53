/*
 * Immutable holder of the identification, status, token and uid strings, all four non-null.
 */
package com.daldario.pribetro.user.model

import androidx.annotation.Keep

@Keep
data class RespAnonymousUserIdentification(
        val identification: String,
        val status: String,
        val token: String,
        val uid: String
)
