/*
 * Keeps its own copy of a 4x4 matrix and uploads it untransposed, in column-major order.
 * applyMatrix does nothing before the first setMatrix.
 */
package app.render.gl

import android.opengl.GLES20

class Mat4Uniform(val name: String) : ProgramBindable {
    var location: Int = -1
    @JvmField
    var matrix: FloatArray? = null

    override fun bindLocation(handle: Int) {
        location = GLES20.glGetUniformLocation(handle, name)
    }

    fun setMatrix(value: FloatArray) {
        if (this.matrix == null) this.matrix = FloatArray(16)
        // Copies exactly the first 16 values; a shorter array throws IndexOutOfBoundsException.
        System.arraycopy(value, 0, this.matrix, 0, 16)
    }

    fun applyMatrix() {
        this.matrix?.let {
            if (it.size == 16) {
                uploadMatrix(it)
            }
        }
    }

    fun uploadMatrix(value: FloatArray) {
        if (value.size != 16) throw IllegalStateException("matrix's size is not 16")

        GLES20.glUniformMatrix4fv(location, 1, false, value, 0)
    }
}
