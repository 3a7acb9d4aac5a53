/*
 * Gson model of one node input: an index, a pin and a resource.
 */
package app.workflow.json

import com.google.gson.annotations.SerializedName

class InputLink {

    @SerializedName("index")
    var index: Int = 0

    @SerializedName("pin")
    val pin: String = ""

    @SerializedName("resource")
    val resource: String = ""
}
