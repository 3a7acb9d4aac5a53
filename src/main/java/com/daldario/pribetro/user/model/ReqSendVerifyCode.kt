/*
 * Holds a verify-code target plus a context that defaults to resetPasswordMood.
 */
package com.daldario.pribetro.user.model

import androidx.annotation.Keep

@Keep
data class ReqSendVerifyCode(
        val target: EmailVerifyCodeTarget,
        val context: String = "resetPasswordMood"
)
