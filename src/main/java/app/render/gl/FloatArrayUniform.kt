/*
 * Uploads a float vector uniform whose length is fixed by the number of constructor arguments.
 * Components change in place under the object's lock.
 */
package app.render.gl

import android.opengl.GLES20

import java.nio.FloatBuffer

open class FloatArrayUniform(val name: String, vararg val values: Float): Uniform {
    var location: Int = -1

    override fun bindLocation(handle: Int) {
        location = GLES20.glGetUniformLocation(handle, name)
    }

    override fun apply(): Unit = synchronized(this) {
        // Skipped until bindLocation finds the name in a linked program.
        if (location == -1) return

        // Vectors of any length other than one to four upload nothing.
        when (values.size) {
            1 -> GLES20.glUniform1fv(location, 1, FloatBuffer.wrap(values))
            2 -> GLES20.glUniform2fv(location, 1, FloatBuffer.wrap(values))
            3 -> GLES20.glUniform3fv(location, 1, FloatBuffer.wrap(values))
            4 -> GLES20.glUniform4fv(location, 1, FloatBuffer.wrap(values))
        }
    }

    fun setComponent(index: Int, value: Float) = synchronized(this) {
        // An index past the length throws IllegalStateException; a negative index throws from the
        // array access.
        if (index < values.size) {
            values[index] = value
        } else {
            throw IllegalStateException("vararg size is wrong!")
        }
    }
}
