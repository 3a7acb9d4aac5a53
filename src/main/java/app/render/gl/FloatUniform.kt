/*
 * Holds a float uniform whose uploaded value passes through an optional FloatMapper. The factory
 * creates one with no mapping.
 */
package app.render.gl

import android.opengl.GLES20

open class FloatUniform(val name: String, val initialValue: Float, val transform: FloatMapper?): Uniform {
    companion object FloatUniformFactory {
        fun create(name: String, initialValue: Float): FloatUniform = FloatUniform(name, initialValue, null)
    }

    var location: Int = -1
    @JvmField
    var value: Float = initialValue

    /**
     * Compares the raw value, not the mapped one, against the constructor value.
     */
    open fun isChanged(): Boolean = initialValue != value;

    override fun apply() = synchronized(this) {
        GLES20.glUniform1f(location, transform?.map(value) ?: value)
    }

    override fun bindLocation(handle: Int) {
        location = GLES20.glGetUniformLocation(handle, name)
    }

    fun setValue(value: Float) = synchronized(this) {
        this.value = value
    }
}
