/*
 * Outlines its bounds as a rectangle in a fixed colour and stroke width; alpha and colour filter
 * calls are ignored.
 */
package app.editor.selection

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable

import androidx.annotation.ColorInt

class StrokeDrawable(@ColorInt val color: Int, val strokeWidth: Float) : Drawable() {
    val paint: Paint = Paint().apply {
        style = Paint.Style.STROKE
        // this@StrokeDrawable is needed because inside apply, strokeWidth alone would refer to the
        // Paint's own property.
        strokeWidth = this@StrokeDrawable.strokeWidth
        color = this@StrokeDrawable.color
    }

    override fun draw(canvas: Canvas) {
        canvas.drawRect(bounds, paint)
    }

    override fun setAlpha(alpha: Int) {}

    override fun getOpacity() = PixelFormat.TRANSLUCENT

    override fun setColorFilter(colorFilter: ColorFilter?) {}
}
