/*
 * Same shape as ReqChangePass, except that authentication is a ResetPassAuth.
 */
package com.daldario.pribetro.user.model

import androidx.annotation.Keep

@Keep
data class ReqResetPass(
    val authentication: ResetPassAuth,
    val bindingInfo: ReqBindEmail
)
