/*
 * Error model that carries a message alongside a separate user-facing message.
 */
package com.daldario.pribetro.core.model

import androidx.annotation.Keep

@Keep
data class RespError(
    val message: String,
    val userMessage: String
)
