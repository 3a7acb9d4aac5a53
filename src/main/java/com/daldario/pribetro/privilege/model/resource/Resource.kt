/*
 * Declares the fields that every resource shares, plus the string values used for ownership and
 * usage type.
 */
package com.daldario.pribetro.privilege.model.resource

import androidx.annotation.Keep

@Keep
interface Resource {
    val id: Int
    val name: String
    val type: String

    val ownership: String?

    val usageType: String?

    companion object {
        // Known ownership strings; ownership itself is nullable.
        const val OWNERSHIP_TEMPORARY = "temporary"
        const val OWNERSHIP_FREE = "free"
        const val OWNERSHIP_PREVIEW = "preview"

        const val USAGE_TYPE_VIEW = "view"
        const val USAGE_TYPE_UNLIMITED = "unlimited"
    }
}
