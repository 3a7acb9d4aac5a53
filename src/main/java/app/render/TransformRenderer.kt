/*
 * Records Renderer input in public fields for other code to read, and forwards color, gradient and
 * bitmap input to its GradientTexture. Several setters fill fields of other names: setRotation
 * writes scaleX, setAlpha scaleY, setPivot scrollX and scrollY, setFocus pivotX and pivotY,
 * setScale zoom.
 */
package app.render

import android.graphics.Bitmap
import android.opengl.Matrix
import app.gradient.ColorPoint
import app.gradient.ImageFillMode
import java.util.Calendar

class TransformRenderer : Renderer {

    val projectionMatrix = FloatArray(16)
    val inverseMatrix = FloatArray(16)

    var zoom = 0f
    var offsetX = 0f
    var offsetY = 0f
    var pivotX = 0f
    var pivotY = 0F
    var scrollX = 0f
    var scrollY = 0f
    var scaleX = 1f
    var scaleY = 1f

    val gradientRenderer = GradientTexture()

    init {
        Calendar.getInstance()
    }

    override fun setOffset(x: Float, y: Float) {
        offsetX = x
        offsetY = y
    }

    override fun setRotation(rotation: Float) {
        scaleX = rotation
    }

    override fun setBackgroundColor(color: Int) =
        gradientRenderer.setSolidColor(color)

    override fun setMatrix(matrix: FloatArray) {
        // matrix must hold at least 16 values, or copyInto throws. The inverse is recomputed on every
        // call.
        matrix.copyInto(projectionMatrix, 0, 0, 16)
        Matrix.invertM(inverseMatrix, 0, projectionMatrix, 0)
    }

    override fun setPivot(x: Float, y: Float) {
        scrollX = x
        scrollY = y
    }

    override fun setAlpha(alpha: Float) {
        scaleY = alpha
    }

    /**
     * Keeps its own immutable ARGB_8888 copy, recycling the previous copy first, so the caller's
     * bitmap is not recycled here; state 1 makes update draw it with fillMode.
     */
    override fun setBitmap(bitmap: Bitmap, fillMode: ImageFillMode) {
        val renderer = gradientRenderer
        renderer.state = 1
        renderer.sourceBitmap?.recycle()
        renderer.sourceBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, false)
        renderer.fillMode = fillMode
        renderer.update()
    }

    override fun setGradients(colors: List<ColorPoint>) =
        gradientRenderer.setGradients(colors)

    /**
     * Splits epoch milliseconds using the default time zone; month stays zero-based, and weekday
     * runs from 0 for Sunday to 6 for Saturday because Calendar numbers Sunday 1.
     */
    override fun setTime(time: Long) {

        with(Calendar.getInstance()) {

            setTimeInMillis(time)
            year = get(Calendar.YEAR)
            month = get(Calendar.MONTH)
            day = get(Calendar.DAY_OF_MONTH)
            weekday = get(Calendar.DAY_OF_WEEK) - 1
            hour = get(Calendar.HOUR_OF_DAY)
            minute = get(Calendar.MINUTE)
            second = get(Calendar.SECOND)
            millisecond = get(Calendar.MILLISECOND)
        }
    }

    override fun setScale(scale: Float) {
        zoom = scale
    }

    override fun setFocus(x: Float, y: Float) {
        pivotX = x
        pivotY = y
    }

    var year = 0
    var month = 0
    var day = 0
    var weekday = 0
    var hour = 0
    var minute = 0
    var second = 0
    var millisecond = 0
}
