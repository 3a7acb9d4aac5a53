/*
 * Gson model of a shader node: its id, pins, fragment and vertex source, and the flags for which
 * uniforms it uses.
 */
package app.workflow.json

import com.google.gson.annotations.SerializedName

class ShaderNode {

    @SerializedName("id")
    val id: String = ""

    @SerializedName("pins")
    val pins: List<Pin> = emptyList()

    @SerializedName("fragment")
    val fragment: String = ""

    @SerializedName("vertex")
    val vertex: String = ""

    @SerializedName("uniform")
    val uniform: UniformFlags = UniformFlags()
}
