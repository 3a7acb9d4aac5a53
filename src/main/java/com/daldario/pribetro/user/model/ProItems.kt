/*
 * Keep-annotated product entry with an id, a Long term, a trial flag and a type.
 */
package com.daldario.pribetro.user.model

import androidx.annotation.Keep

@Keep
data class ProItems(val id: Int, val term: Long, val trial: Boolean, val type: String)
