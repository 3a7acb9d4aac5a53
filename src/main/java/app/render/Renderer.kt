/*
 * Setter-only contract for transform, color, gradient, bitmap and time input; TransformRenderer
 * implements it, and GlRenderer extends it with a graph and progress.
 */
package app.render

import android.graphics.Bitmap
import app.gradient.ColorPoint
import app.gradient.ImageFillMode

interface Renderer {
    fun setBackgroundColor(color: Int)
    fun setOffset(x: Float, y: Float)
    fun setRotation(rotation: Float)
    fun setGradients(colors: List<ColorPoint>)
    fun setScale(scale: Float)
    fun setFocus(x: Float, y: Float)
    fun setPivot(x: Float, y: Float)
    fun setMatrix(matrix: FloatArray)
    fun setAlpha(alpha: Float)
    fun setBitmap(bitmap: Bitmap, fillMode: ImageFillMode)
    fun setTime(time: Long)
}
