package app.workflow.json

import com.google.gson.annotations.SerializedName

/**
 * Per-node boolean switches parsed from the "uniform" key of ShaderNode; an absent key keeps the
 * default shown.
 */
class UniformFlags {

    @SerializedName("background")
    var background: Boolean = false

    /**
     * Only these two transform flags default to true; every other flag is off unless the document
     * enables it.
     */
    @SerializedName("sourceImageTransform")
    val sourceImageTransform: Boolean = true

    @SerializedName("inverseSourceImageTransform")
    val inverseSourceImageTransform: Boolean = true

    @SerializedName("resolution")
    var resolution: Boolean = false

    @SerializedName("targetResolution")
    var targetResolution: Boolean = false

    @SerializedName("strength")
    var strength: Boolean = false

    @SerializedName("date")
    var date: Boolean = false

    @SerializedName("time")
    var time: Boolean = false

    @SerializedName("timestamp")
    var timestamp: Boolean = false

    @SerializedName("imageDate")
    var imageDate: Boolean = false

    @SerializedName("imageTime")
    var imageTime: Boolean = false

    @SerializedName("renderTime")
    var renderTime: Boolean = false

    @SerializedName("randomSeed")
    var randomSeed: Boolean = false

    @SerializedName("frameIndex")
    var frameIndex: Boolean = false

    @SerializedName("cursorPosition")
    var cursorPosition: Boolean = false

    @SerializedName("currentGesturePosition")
    var currentGesturePosition: Boolean = false

    @SerializedName("currentGestureScale")
    var currentGestureScale: Boolean = false

    @SerializedName("totalGesturePosition")
    var totalGesturePosition: Boolean = false

    @SerializedName("totalGestureScale")
    var totalGestureScale: Boolean = false
}
