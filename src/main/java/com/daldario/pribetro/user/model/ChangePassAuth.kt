/*
 * Keep-annotated holder pairing an email with an md5 string; type has a default.
 */
package com.daldario.pribetro.user.model

import androidx.annotation.Keep

@Keep
data class ChangePassAuth(
    val email: String,
    val md5: String,
    val type: String = "emailMood"
)
