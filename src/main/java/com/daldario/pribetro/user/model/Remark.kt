/*
 * Wraps one text value, used by ProPrice for its optional remarks.
 */
package com.daldario.pribetro.user.model

import androidx.annotation.Keep

@Keep
data class Remark(
    val content: String
)
