/*
 * Supplies vertex and fragment shader text; a null makes linkProgram return 0.
 */
package app.render.gl

interface ShaderSource {
    fun vertexSource(): String?
    fun fragmentSource(): String?
}
