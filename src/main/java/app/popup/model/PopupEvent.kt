/*
 * A named event with an optional text payload, both filled from JSON.
 */
package app.popup.model

import com.google.gson.annotations.SerializedName

class PopupEvent {

    @SerializedName("eventName")
    var eventName: String? = null

    @SerializedName("payload")
    var payload: String? = null
}
