/*
 * Gson model of one workflow step: the node it runs, its optional output and its input links.
 */
package app.workflow.json

import com.google.gson.annotations.SerializedName

class WorkflowNode {

    @SerializedName("node")
    val node: String = ""

    @SerializedName("output")
    var output: String? = null

    @SerializedName("inputs")
    val inputs: List<InputLink> = emptyList()
}
