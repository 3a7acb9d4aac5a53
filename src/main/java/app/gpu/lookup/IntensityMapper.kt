/*
 * Divides each value by 100, so 75 maps to 0.75.
 */
package app.gpu.lookup

import app.render.gl.FloatMapper

object IntensityMapper : FloatMapper {
    override fun map(value: Float): Float {
        return value / 100
    }
}
