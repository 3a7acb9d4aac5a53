/*
 * Bundles a ChangePassAuth and a ReqBindEmail into one immutable request value.
 */
package com.daldario.pribetro.user.model

import androidx.annotation.Keep

@Keep
data class ReqChangePass(
    val authentication: ChangePassAuth,
    val bindingInfo: ReqBindEmail
)
