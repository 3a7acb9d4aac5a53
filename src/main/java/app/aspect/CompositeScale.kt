/*
 * Picks, among its scales, the one nearest the bounds' log ratio and fits with it; being itself a
 * scale, it can nest in other composites.
 */
package app.aspect

import kotlin.math.ln

class CompositeScale(private vararg val scales: AspectScale) : AspectScale {
    override fun fit(maxWidth: Float, maxHeight: Float): Pair<Int, Int> {
        val expect = ln(maxWidth.toDouble() / maxHeight)
        val nearest = scales.minByOrNull {
            it.distance(expect)
        }

        return nearest!!.fit(maxWidth, maxHeight)
    }

    override fun distance(value: Double): Double {
        val distances = scales.map { it.distance(value) }
        // Needs at least one scale: with none, minOrNull gives null and !! throws.
        return distances.minOrNull()!!
    }
}
