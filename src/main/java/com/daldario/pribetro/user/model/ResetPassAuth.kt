/*
 * Bundles a target, a code, and a type that defaults to resetPasswordMood.
 */
package com.daldario.pribetro.user.model

import androidx.annotation.Keep

@Keep
data class ResetPassAuth(
        val target: String,
        val code: String,
        val type: String = "resetPasswordMood"
)
