/*
 * Gson response body for official templates, wrapping the list in data.
 */
package com.daldario.pribetro.template.model

import androidx.annotation.Keep

@Keep
data class RespOfficialTemplates(
    val data: List<Template>,
)
