package app.gpu.lookup

import app.render.gl.FloatMapper

/**
 * Maps a percentage to a blend factor, e.g. 75 becomes 0.75. Values are not clamped.
 */
object IntensityMapper : FloatMapper {
    override fun map(input: Float): Float {
        return input / 100
    }
}
