/*
 * Gson model of temporary storage credentials, mapped from JSON keys by field name.
 */
package com.daldario.pribetro.core.network.model

import androidx.annotation.Keep

@Keep
data class RespStsToken(
    val accessKeyId: String,
    val accessKeySecret: String,
    val securityToken: String
)
