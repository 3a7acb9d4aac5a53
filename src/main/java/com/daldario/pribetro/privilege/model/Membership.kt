package com.daldario.pribetro.privilege.model

import androidx.annotation.Keep
import com.daldario.pribetro.privilege.model.resource.Resource

@Keep
data class Membership(
    val id: Int,
    val usageType: String?,
    /** In seconds; null never expires. */
    val expireAt: Long?
) {
    /** A Pro membership: every resource may be used without limit. */
    val isPro: Boolean
        get() = usageType == Resource.USAGE_TYPE_UNLIMITED

    /** Not expired yet. */
    val isValid: Boolean
        get() = expireAt == null || expireAt * 1000 > System.currentTimeMillis()
}
