package app.render.util

/**
 * The corners of a full-view quad as a triangle strip (bottom left, bottom right, top left, top
 * right), in normalized device coordinates, and the same quad turned by right angles.
 */
object VertexFormat {
    fun quadVertices() = floatArrayOf(-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f)

    fun rotation0() = quadVertices()

    /** Each corner turned 90 degrees counter-clockwise. */
    fun rotation90() = floatArrayOf(1f, -1f, 1f, 1f, -1f, -1f, -1f, 1f)

    fun rotation180() = floatArrayOf(1f, 1f, -1f, 1f, 1f, -1f, -1f, -1f)

    fun rotation270() = floatArrayOf(-1f, 1f, -1f, -1f, 1f, 1f, 1f, -1f)

    val normal get() = rotation0()
    val rotation90 get() = rotation90()
    val rotation180 get() = rotation180()
    val rotation270 get() = rotation270()
}
