/*
 * Google login request; only idToken is required, and type keeps its default.
 */
package com.daldario.pribetro.user.model

import androidx.annotation.Keep

@Keep
data class ReqGoogleLogin(
    val idToken: String,
    val type: String = "googleMood"
)
