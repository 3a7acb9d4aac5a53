/*
 * Keeps a boolean uniform and uploads it as the int 1 or 0. setValue and apply take the object's
 * lock.
 */
package app.render.gl

import android.opengl.GLES20

open class BoolUniform(val name: String, val initialValue: Boolean): Uniform {
    var location: Int = -1
    @JvmField
    var value: Boolean = initialValue

    override fun bindLocation(handle: Int) {
        location = GLES20.glGetUniformLocation(handle, name)
    }

    override fun apply() = synchronized(this) {
        GLES20.glUniform1i(location, if (value) 1 else 0)

    }

    fun setValue(value: Boolean) = synchronized(this) {
        this.value = value
    }
}
