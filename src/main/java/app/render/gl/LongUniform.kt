/*
 * Stores a long but uploads it with glUniform1i, so toInt keeps only the low 32 bits; for example,
 * 4294967297 uploads as 1.
 */
package app.render.gl

import android.opengl.GLES20

open class LongUniform(val name: String, val initialValue: Long): Uniform {
    var location: Int = -1
    @JvmField
    var value: Long = initialValue

    override fun bindLocation(handle: Int) {
        location = GLES20.glGetUniformLocation(handle, name)
    }

    override fun apply() = synchronized(this) {
        GLES20.glUniform1i(location, value.toInt())
    }

    fun setValue(value: Long) = synchronized(this) {
        this.value = value
    }
}
