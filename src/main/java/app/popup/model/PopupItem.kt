/*
 * Describes one popup item read from JSON: text, style, links, an image url and colors kept as
 * strings. Getters turn those strings into color ints.
 */
package app.popup.model

import android.graphics.Color
import com.google.gson.annotations.SerializedName
import java.io.Serializable

@Suppress("unused")
open class PopupItem : Serializable {

    @SerializedName("backgroundColor")
    var backgroundColor: String? = null

    @SerializedName("foregroundColor")
    var foregroundColor: String? = null

    /**
     * A null or empty string gives null. Otherwise the string goes through Color.parseColor, so
     * "#FF0000" gives -65536, and an unknown color string throws IllegalArgumentException.
     */
    val backgroundColorInt: Int?
        get() = backgroundColor?.let {
            if (it.isEmpty()) {
                null
            } else {
                Color.parseColor(it)
            }
        }

    val foregroundColorInt: Int?
        get() = foregroundColor?.let {
            if (it.isEmpty()) {
                null
            } else {
                Color.parseColor(it)
            }
        }

    @SerializedName("content")
    var content: String? = null

    @SerializedName("style")
    var style: Int = 0

    @SerializedName("uri")
    var uri: String? = null

    @SerializedName("imageUrl")
    var imageUrl: String? = null
}
