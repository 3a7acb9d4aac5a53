/*
 * Pairs an edited template with a cover File.
 */
package com.daldario.pribetro.template.model

import androidx.annotation.Keep
import java.io.File

@Keep
data class UserEditedTemplate(
    val cover: File,
    val template: Template
)
