/*
 * Keep-annotated holder of a mail string, with type defaulting to "mail".
 */
package com.daldario.pribetro.user.model

import androidx.annotation.Keep

@Keep
data class EmailVerifyCodeTarget(
    val mail: String,
    val type: String = "mail"
)
