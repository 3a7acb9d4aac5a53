/*
 * Contract for fitting a size into bounds and scoring closeness to a natural-log aspect ratio.
 */
package app.aspect

interface AspectScale {
  fun fit(maxWidth: Float, maxHeight: Float): Pair<Int, Int>

  fun distance(value: Double): Double
}
