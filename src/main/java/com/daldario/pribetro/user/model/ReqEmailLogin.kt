/*
 * Email login request; type has a default, so callers need to pass only email and md5.
 */
package com.daldario.pribetro.user.model

import androidx.annotation.Keep

@Keep
data class ReqEmailLogin(
    val email: String,
    val md5: String,
    val type: String = "emailMood"
)
