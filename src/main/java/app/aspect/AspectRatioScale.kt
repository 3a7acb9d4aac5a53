/*
 * Fits a fixed width:height ratio inside given bounds and measures how far a log ratio lies from
 * its own.
 */
package app.aspect

import kotlin.math.abs
import kotlin.math.ln
import kotlin.math.min
import kotlin.math.roundToInt

class AspectRatioScale(private val width: Int, private val height: Int) : AspectScale {
    private val logRatio = ln(width.toDouble() / height.toDouble())

    override fun fit(maxWidth: Float, maxHeight: Float): Pair<Int, Int> {
        // E.g. 16:9 in 1000x400: min(1000, 400/9*16 = 711.1) gives 711 wide, then 400 high.
        val fitWidth = min(maxWidth, maxHeight / height * width)
        val fitHeight = fitWidth / width * height
        return Pair(fitWidth.roundToInt(), fitHeight.roundToInt())
    }

    override fun distance(value: Double): Double {
        return abs(logRatio - value)
    }
}
