/*
 * Models one element of a template, a photo, text or sticker placed by center, size and rotation.
 * Gson serializes its color as the foreground string in RGBA order, while the foreground property
 * converts to and from an Android ARGB int.
 */
package com.daldario.pribetro.template.model

import android.graphics.Color
import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
class Element(
    var id: String,
    var resourceId: Int?,
    val type: String?,
    var width: Int,
    var height: Int,
    var centerX: Int,
    var centerY: Int,
    var rotationAngle: Int,
    var alignment: String? = null,
    var content: String? = null,
    foreground: Int? = null,
    var longestLineContent: String? = null
) {
    companion object {
        const val TEXT_ALIGNMENT_LEFT = "left"
        const val TEXT_ALIGNMENT_RIGHT = "right"
        const val TEXT_ALIGNMENT_CENTER = "center"

        const val TYPE_PHOTO = "photo"
        const val TYPE_TEXT = "text"
        const val TYPE_STICKER = "sticker"
    }

    /**
     * Built from the constructor argument, so a missing foreground becomes 0 and is stored as
     * "#00000000".
     */
    @SerializedName("foreground")
    var foregroundString =
        toColorString(foreground ?: 0)

    var foreground: Int
        get() = toColor(foregroundString)
        set(value) {
            foregroundString = toColorString(value)
        }

    /**
     * Color.parseColor reads eight digits as AARRGGBB, so an RGBA string arrives one byte out of
     * place; the shifts move each byte back. For example, "#FF0000FF" parses to 0xFF0000FF and
     * returns 0xFFFF0000.
     */
    private fun toColor(rgba: String?): Int {
        if (rgba == null) {
            return 0
        }

        val color = Color.parseColor(rgba)

        return Color.argb(
            (color and 0x000000FF),
            (color shr 24) and 0xFF,
            (color shr 16) and 0xFF,
            (color shr 8) and 0xFF
        )
    }

    /**
     * Writes red, green, blue and then alpha as hex pairs, so 0xFFFF0000 becomes "#FF0000FF".
     */
    private fun toColorString(argb: Int?): String {
        if (argb == null) {
            return "#00000000"
        }

        return String.format(
            "#%02X%02X%02X%02X",
            (argb and 0x00FF0000) shr 16,
            (argb and 0x0000FF00) shr 8,
            (argb and 0x000000FF),
            (argb shr 24) and 0xFF
        )
    }

    /**
     * Equality and hashCode use only id, so elements with the same id compare equal whatever their
     * other fields.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as Element

        if (id != other.id) return false

        return true
    }

    override fun hashCode(): Int {
        return id.hashCode()
    }
}
