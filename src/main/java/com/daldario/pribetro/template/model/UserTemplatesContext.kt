/*
 * Paging context of the user templates response; next may be null.
 */
package com.daldario.pribetro.template.model

import androidx.annotation.Keep

@Keep
data class UserTemplatesContext (
    val next: String?
)
