/*
 * User templates response: the template list plus a context holding next.
 */
package com.daldario.pribetro.template.model

import androidx.annotation.Keep

@Keep
data class RespUserTemplates (
    val context: UserTemplatesContext,
    var data: List<Template>,
)
