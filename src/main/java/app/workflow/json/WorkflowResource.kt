/*
 * Gson model of a workflow resource. Width and height default to -1 when absent, windowSize to 1,
 * and mipmap to false.
 */
package app.workflow.json

import com.google.gson.annotations.SerializedName

class WorkflowResource {

    @SerializedName("mipmap")
    var mipmap: Boolean = false

    @SerializedName("id")
    val id: String = ""

    @SerializedName("type")
    val type: String = ""

    @SerializedName("width")
    val width: Int = -1

    @SerializedName("height")
    val height: Int = -1

    @SerializedName("path")
    val path: String = ""

    @SerializedName("windowSize")
    val windowSize = 1
}
