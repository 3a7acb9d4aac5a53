/*
 * Holds an email with an md5 string; type takes its default unless passed.
 */
package com.daldario.pribetro.user.model

import androidx.annotation.Keep

@Keep
data class ReqBindEmail(
    val email: String,
    val md5: String,
    val type: String = "emailMood"
)
