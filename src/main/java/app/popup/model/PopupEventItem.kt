/*
 * A popup item that also carries the event passed on when it is tapped.
 */
package app.popup.model

import com.google.gson.annotations.SerializedName

@Suppress("MemberVisibilityCanBePrivate")
class PopupEventItem : PopupItem() {

    @SerializedName("event")
    var event: PopupEvent? = null
}
