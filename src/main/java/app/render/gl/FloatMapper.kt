package app.render.gl

/**
 * Turns a uniform's stored value into the value that the shader gets.
 */
interface FloatMapper {
    fun map(value: Float): Float
}
