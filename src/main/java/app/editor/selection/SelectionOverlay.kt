/*
 * Draws a dashed frame and corner icons around the element selectionGetter returns at draw time,
 * and draws nothing when it returns null. The canvas is rotated by the element's rotation about
 * the frame centre, and drawIcon counter-rotates each icon so it stays upright.
 */
package app.editor.selection

import android.content.Context
import android.graphics.Canvas
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.drawable.Drawable

import app.editor.item.ElementView
import app.editor.item.FontTextView
import app.editor.item.PhotoView

import com.daldario.pribetro.R

import app.global.globalContext
import com.daldario.pribetro.util.dpToPx
import com.daldario.pribetro.util.selectionRect

import timber.log.Timber

class SelectionOverlay(val selectionGetter: () -> ElementView?) {
    /**
     * Lazy, yet read in init below, so globalContext must be ready at construction.
     */
    private val context: Context by lazy { globalContext }
    private val linePaint: Paint
    private val filterIcon: Drawable
    private val textIcon : Drawable
    private val scaleIcon: Drawable
    var alpha = 1f

    init {
        linePaint = Paint().apply {
            color = context.getColor(R.color.editSelectionLineColor)
            style = Paint.Style.STROKE
            isAntiAlias = true
            strokeWidth = dpToPx(context, 2f)
            // Dashes and gaps are 15 pixels each, starting at phase 0.
            pathEffect = DashPathEffect(floatArrayOf(15f, 15f), 0f)

        }

        filterIcon = context.getDrawable(R.mipmap.element_controler_edit_filter)!!
        textIcon = context.getDrawable(R.mipmap.element_controler_edit_text)!!

        scaleIcon = context.getDrawable(R.mipmap.element_controler_edit_scale)!!
    }

    fun drawSelection(canvas: Canvas) {
        Timber.d("onDraw alpha = ${(255f * alpha).toInt()}")
        val selection = selectionGetter()
        if (selection != null) {
            val rect = selection.view.selectionRect()
            filterIcon.setBounds(0, 0, filterIcon.intrinsicWidth, filterIcon.intrinsicHeight)
            val rotation = selection.view.rotation
            canvas.save()
            canvas.rotate(rotation, rect.centerX(), rect.centerY())
            // The fade applies to the frame only; for example, alpha 0.5 gives 127 because toInt
            // truncates 127.5.
            linePaint.alpha = (alpha * 255f).toInt()
            canvas.drawRect(rect, linePaint)
            linePaint.alpha = 255
            // Photos get the filter icon and text views get the text icon at the top-left corner;
            // other elements get none.
            val icon = when {
                selection.view is PhotoView -> {
                    filterIcon
                }
                selection.view is FontTextView -> {
                    textIcon
                }else -> null
            }
            icon?.let {
                drawIcon(
                    icon,
                    canvas,
                    -rotation,
                    rect.left,
                    rect.top
                )
            }

            // Every selected element gets the scale handle at the bottom-right corner.
            drawIcon(
                scaleIcon,
                canvas,
                -rotation,
                rect.right,
                rect.bottom
            )
            canvas.restore()
        }
    }

    fun drawIcon(icon: Drawable, canvas: Canvas, rotation: Float, x: Float, y: Float) {
        canvas.save()
        // Translating before rotating spins the icon about the corner point itself.
        canvas.translate(x, y)
        canvas.rotate(rotation)
        // The bounds are centred on the origin, so a 48x48 icon spans -24 to 24 and sits centred
        // on the corner.
        icon.setBounds(
            -icon.intrinsicWidth / 2,
            -icon.intrinsicHeight / 2,
            icon.intrinsicWidth / 2,
            icon.intrinsicHeight / 2
        )
        icon.draw(canvas)
        canvas.restore()
    }
}
