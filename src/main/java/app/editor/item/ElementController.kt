/*
 * Scales an element's stored geometry by a shared factor and converts its stored rotation to
 * degrees. Every getter multiplies the model values by scale on each read.
 */
package app.editor.item

import com.daldario.pribetro.template.model.Element

class ElementController(val element: Element) {
    val id get() = element.id
    var scale: Float = 1f
        set(value) {
            // A zero scale is ignored so that callers dividing by scale, such as the text layout,
            // never divide by zero.
            if (value == 0f) return
            if (field != value) {
                field = value
            }
        }

    val centerX: Float get() = element.centerX * scale
    val centerY: Float get() = element.centerY * scale
    val height: Float get() = element.height * scale
    /**
     * The stored angle is divided by 36000, treated as radians and converted to degrees.
     */
    val rotation: Float get() = Math.toDegrees((element.rotationAngle / 36000f).toDouble()).toFloat()
    val width: Float get() = element.width * scale
}
