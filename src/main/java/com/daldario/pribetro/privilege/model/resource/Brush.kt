package com.daldario.pribetro.privilege.model.resource

import android.graphics.Color
import androidx.annotation.Keep

/**
 * A text style: the text colour and the colour behind it.
 */
@Keep
data class Brush(
    override val id: Int,
    override val name: String,
    override val ownership: String?,
    override val usageType: String?,
    /** The text colour (ARGB); null leaves the text white. */
    val brush: Int?,
    val background: Int
) : Resource {
    override val type: String
        get() = "Brush"

    companion object {
        /** Dark text on white, for a text that no brush matches. */
        fun defaultBrush() = Brush(0, "default", Resource.OWNERSHIP_FREE, Resource.USAGE_TYPE_UNLIMITED, 0xFF222222.toInt(), Color.WHITE)
    }
}
