/*
 * Gson model of a shader pin, where requireSize defaults to true.
 */
package app.workflow.json

import com.google.gson.annotations.SerializedName

class Pin {

    @SerializedName("id")
    val id: String = ""

    @SerializedName("requireSize")
    val requireSize: Boolean = true
}
