/*
 * Maps percentages to fractions, so 50 becomes 0.5.
 */
package app.filter.resource

import app.render.gl.FloatMapper

object PercentScaler : FloatMapper {
    override fun map(value: Float): Float {
        return value / 100
    }
}
