/*
 * Holds one vertex attribute's data in a direct, native-order float buffer and hands it to GL as a
 * client-side array. bindLocation must run on a linked program before bindPointer.
 */
package app.render.gl

import android.opengl.GLES20

import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer

class Attribute(val name: String, val size: Int = 2, components: Int = 4) : ProgramBindable {
    companion object AttributeFactory {
        /**
         * The factory always uses size 2 and 4 components.
         */
        fun create(name: String, initialValue: FloatArray): Attribute {
            val attribute = Attribute(name)
            attribute.setValues(initialValue)
            return attribute
        }
    }

    /**
     * Holds size*components floats at 4 bytes each. The defaults give 8, such as four 2D vertices,
     * and setValues with more than that throws BufferOverflowException.
     */
    val buffer: FloatBuffer = ByteBuffer
        .allocateDirect(size * components * 4)
        .order(ByteOrder.nativeOrder())
        .asFloatBuffer()

    var location: Int = -1

    override fun bindLocation(handle: Int) {
        this.location = GLES20.glGetAttribLocation(handle, name)
    }

    fun setValues(values: FloatArray) {
        buffer.position(0)
        buffer.put(values).position(0)
    }

    fun bindPointer() {
        buffer.position(0)
        GLES20.glVertexAttribPointer(location, size, GLES20.GL_FLOAT, false, 0, buffer)
        GLES20.glEnableVertexAttribArray(location)
    }
}
