/*
 * Request with data and timestamp strings; source has a default unless a caller overrides it.
 */
package com.daldario.pribetro.user.model

import androidx.annotation.Keep

@Keep
data class ReqCreateAnonymousUserIdentification(
    val data: String,
    val timestamp: String,
    val source: String = "TheMood"
)
