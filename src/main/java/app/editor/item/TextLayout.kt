/*
 * Fits an element's text lines into its box height and draws them with left, right or centered
 * alignment. layoutText must run before draw, because it computes the font scale, line spacing and
 * per-line widths that draw reads. It also writes the new width and center back into the element.
 * The center shifts so that the aligned edge stays in place.
 */
package app.editor.item

import android.graphics.Canvas
import android.text.TextPaint
import kotlin.math.cos
import kotlin.math.roundToInt
import kotlin.math.sin

class TextLayout(val controller: ElementController) {
    val paint = TextPaint()
    var lineSpacing: Float = 0f
    var fontScale = 1f
    var maxLineWidth: Float = 0f
    /**
     * Set only by layoutText, so calling draw first fails.
     */
    lateinit var staticLineWidths: List<Float>

    val topOffset get() = lineSpacing / 4f

    val boxHeight get() = controller.height

    val scaledWidth get() = maxLineWidth * fontScale

    val text get() = controller.element.content ?: ""

    init {
        paint.textSize = 100f
    }

    /**
     * Example: three lines in a box 140 high give a line height of 40 and a spacing of 50, because
     * 3 × 40 + 2 × 10 = 140.
     */
    fun layoutText() {
        val lines = text.lines().size
        val s = getLineScale(lines, boxHeight)
        lineSpacing = 5 * getLineScale(lines, boxHeight) / 4f

        // Text is measured at size 100 and then scaled, so one line's ascent-to-descent height
        // equals s.
        fontScale = s / (paint.fontMetrics.descent - paint.fontMetrics.ascent)


        staticLineWidths = text.lines().map {
            paint.measureText(it)
        }
        maxLineWidth = staticLineWidths.max() ?: 0f

        // Left alignment: if the width grows from 160 to 200, the offset is 40. The center then
        // moves 20 along the rotated x axis, which keeps the left edge fixed.
        val offset = when (controller.element.alignment ?: "center") {
            "left" -> scaledWidth - controller.width
            "right" -> controller.width - scaledWidth
            else ->  0f
        }

        // Stored unscaled, so it is divided by the controller scale.
        controller.element.width = (scaledWidth / controller.scale).roundToInt()

        controller.element.centerX = ((controller.centerX + offset / 2 * cos(Math.toRadians(controller.rotation.toDouble())).toFloat()) / controller.scale).roundToInt()
        controller.element.centerY = ((controller.centerY + offset / 2 * sin(Math.toRadians(controller.rotation.toDouble())).toFloat()) / controller.scale).roundToInt()
    }

    fun draw(canvas: Canvas) {
        canvas.save()
        canvas.translate(topOffset, topOffset)
        canvas.scale(fontScale, fontScale)
        text.lines().forEachIndexed { index, line ->
            val x = when (controller.element.alignment ?: "center") {
                "right" -> maxLineWidth - staticLineWidths[index]
                "left" -> 0f
                else -> .5f * (maxLineWidth - staticLineWidths[index])
            }
            // Spacing is divided by fontScale because the canvas is already scaled, and
            // subtracting ascent puts the baseline below the line top.
            canvas.drawText(line, x, lineSpacing / fontScale * index - paint.fontMetrics.ascent, paint)
        }
        canvas.restore()
    }

    companion object LineMetrics {
        // Height of one line when the box holds the given lines with a quarter-line gap between them
        fun getLineScale(lines: Int, boxHeight: Float): Float {
            return 4 * boxHeight / (5 * lines - 1).toFloat()
        }

        /**
         * Here boxHeight is taken as one line's height, with a quarter-line gap added between
         * lines.
         */
        fun getTotalHeight(lines: Int, boxHeight: Float): Float {
            return lines * boxHeight + boxHeight / 4 * (lines - 1)
        }
    }
}
