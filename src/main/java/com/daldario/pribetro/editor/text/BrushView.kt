/*
 * Draws a brush swatch as discs centred in the view. When selected, an outer white ring appears,
 * followed by a textColor ring and then a disc filled with the brush's colour. Setting
 * brushSelected triggers a redraw, while setBrush only stores the brush.
 */
package com.daldario.pribetro.editor.text

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

import androidx.core.content.ContextCompat

import com.daldario.pribetro.util.dpToPx

import com.daldario.pribetro.R
import com.daldario.pribetro.privilege.model.resource.Brush

import kotlin.math.min

class BrushView : View {

    private var brush: Brush? = null

    var brushSelected: Boolean = false
        set(value) {
            field = value
            invalidate()
        }

    private val borderWidth = dpToPx(context, 3f)

    private val inset = dpToPx(context, 4f)

    private val paint = Paint().apply {
        isAntiAlias = true
    }

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    fun setBrush(style: Brush) {
        this.brush = style
    }

    override fun onDraw(canvas: Canvas) {
        brush?.run {
            canvas.save()
            canvas.translate(width / 2f, height / 2f)
            // Example: a 48 by 40 view gives radius 20. With borderWidth 6 and inset 8, the
            // textColor disc has radius 14 and the fill has radius 12. A selected swatch therefore
            // shows a 6-wide white ring and a 2-wide textColor ring.
            val radius = min(width.toFloat(), height.toFloat()) / 2
            val innerRadius = radius - borderWidth
            val circleRadius = radius - inset

            if (brushSelected) {
                paint.color = Color.WHITE
                canvas.drawCircle(0f, 0f, radius, paint)
            }

            paint.color = ContextCompat.getColor(context, R.color.textColor)
            canvas.drawCircle(0f, 0f, innerRadius, paint)

            // Inside run, this is the Brush, so the fill uses that Brush's brush value, or
            // transparent when it is null.
            paint.color = this.brush ?: Color.TRANSPARENT
            canvas.drawCircle(0f, 0f, circleRadius, paint)
            canvas.restore()
        } ?: super.onDraw(canvas)
    }
}
