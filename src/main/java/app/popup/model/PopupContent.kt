/*
 * Holds popup data read by Gson, including a content field that carries JSON text.
 * parseContentItems turns that text into a list of items when asked.
 */
package app.popup.model

import com.daldario.pribetro.core.gson.AsString
import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.google.gson.JsonSyntaxException
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken

class PopupContent {

    /**
     * Returns null when content is null or cannot be parsed. Gson parse errors are printed, and
     * any other exception is dropped silently.
     */
    fun parseContentItems(): List<PopupItem>? {
        try {
            val gson = Gson()
            return content?.let {
                    try {
                        // Elements are built as plain PopupItem, so subclass fields such as event
                        // are not filled.
                        return@let gson.fromJson<List<PopupItem>>(it, ButtonListToken().type)
                    } catch (e: JsonSyntaxException) {
                        e.printStackTrace()
                    } catch (e: JsonParseException) {
                        e.printStackTrace()
                    }
                    return@let null
                }
        } catch (ignored: Exception) {
        }

        return null
    }

    /**
     * Carries the List<PopupItem> type for Gson.
     */
    class ButtonListToken : TypeToken<List<PopupItem>>()

    @AsString
    @SerializedName("content")
    var content: String? = null

    @SerializedName("uri")
    var uri: String? = null

    @SerializedName("buttons")
    var buttons: List<PopupEventItem>? = null

    @SerializedName("presentEvent")
    var presentEvent: PopupEvent? = null

    @SerializedName("clickContentEvent")
    var clickContentEvent: PopupEvent? = null
}
