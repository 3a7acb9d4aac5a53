/*
 * Gson model of a workflow's default uniform values. Every field is nullable and stays null when
 * its key is absent from the JSON.
 */
package app.workflow.json

import com.google.gson.annotations.SerializedName

class UniformValues {

    @SerializedName("randomSeed")
    var randomSeed: Float? = null

    @SerializedName("cursorPosition")
    var cursorPosition: FloatArray? = null

    @SerializedName("currentGesturePosition")
    var currentGesturePosition: FloatArray? = null

    @SerializedName("currentGestureScale")
    var currentGestureScale: Float? = null

    @SerializedName("totalGesturePosition")
    var totalGesturePosition: FloatArray? = null

    @SerializedName("totalGestureScale")
    var totalGestureScale: Float? = null
}
