/*
 * Mutable user holder: uid and token are reassignable and non-null, while email may be null.
 */
package com.daldario.pribetro.user.model

import androidx.annotation.Keep

@Keep
data class UserInfo(
    var uid: String,
    var token: String,
    var email: String?
)
