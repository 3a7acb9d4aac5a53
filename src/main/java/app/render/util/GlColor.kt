package app.render.util

import android.graphics.Color
import android.opengl.GLES20

/**
 * The clear colour of the current GL context.
 */
object GlColor {
    fun setClearColor(red: Float, green: Float, blue: Float, alpha: Float) =
        GLES20.glClearColor(red, green, blue, alpha)

    fun setColor(color: Int) =
        setClearColor(Color.red(color) / 255f, Color.green(color) / 255f, Color.blue(color) / 255f, Color.alpha(color) / 255f)

    /** Fills the current target with the colour. */
    fun clear(color: Int) {
        setColor(color)
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT)
    }
}
