/*
 * Gson model of the switches that say which uniforms a shader node receives. Gson builds the class
 * through its no-argument constructor, so a key missing from the JSON keeps the initializer value
 * shown here.
 */
package app.workflow.json

import com.google.gson.annotations.SerializedName

class UniformFlags {

    @SerializedName("background")
    var isBackground: Boolean = false

    /**
     * The two source-image transform flags default to true. Every other flag defaults to false.
     */
    @SerializedName("sourceImageTransform")
    val isSourceImageTransform: Boolean = true

    @SerializedName("inverseSourceImageTransform")
    val isInverseSourceImageTransform: Boolean = true

    @SerializedName("resolution")
    var isResolution: Boolean = false

    @SerializedName("targetResolution")
    var isTargetResolution: Boolean = false

    @SerializedName("strength")
    var isStrength: Boolean = false

    @SerializedName("date")
    var isDate: Boolean = false

    @SerializedName("time")
    var isTime: Boolean = false

    @SerializedName("timestamp")
    var isTimestamp: Boolean = false

    @SerializedName("imageDate")
    var isImageDate: Boolean = false

    @SerializedName("imageTime")
    var isImageTime: Boolean = false

    @SerializedName("renderTime")
    var isRenderTime: Boolean = false

    /**
     * The flags from randomSeed through totalGestureScale use the same JSON keys as the optional
     * values in UniformValues.
     */
    @SerializedName("randomSeed")
    var isRandomSeed: Boolean = false

    @SerializedName("frameIndex")
    var isFrameIndex: Boolean = false

    @SerializedName("cursorPosition")
    var isCursorPosition: Boolean = false

    @SerializedName("currentGesturePosition")
    var isCurrentGesturePosition: Boolean = false

    @SerializedName("currentGestureScale")
    var isCurrentGestureScale: Boolean = false

    @SerializedName("totalGesturePosition")
    var isTotalGesturePosition: Boolean = false

    @SerializedName("totalGestureScale")
    var isTotalGestureScale: Boolean = false
}
