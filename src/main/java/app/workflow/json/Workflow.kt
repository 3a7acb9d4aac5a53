/*
 * Gson model of a whole workflow document: shader nodes, resources, the workflow steps that wire
 * them together, and the default uniforms.
 */
package app.workflow.json

import com.google.gson.annotations.SerializedName

class Workflow {

    @SerializedName("targetVideoLength")
    var targetVideoLength: Float = 0f

    @SerializedName("type")
    val type: String = ""

    @SerializedName("defaultUniform")
    var defaultUniform: UniformValues? = null

    @SerializedName("nodes")
    val nodes: List<ShaderNode> = emptyList()

    @SerializedName("resources")
    val resources: List<WorkflowResource> = emptyList()

    @SerializedName("workflow")
    val workflow: List<WorkflowNode> = emptyList()

    /**
     * This field is not read from the JSON. loadFromUri sets it to the file's folder, and reading
     * it before it is set throws.
     */
    lateinit var baseFolder: String
}
