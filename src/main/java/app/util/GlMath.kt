package app.util

import android.opengl.Matrix

/**
 * Rotations in right angles and 4x4 matrices (column-major, as android.opengl.Matrix keeps them).
 */
object GlMath {
    /** The rotation in [0, 360), e.g. -90 gives 270. */
    fun normalizeRotation(degrees: Int): Int = (degrees % 360 + 360) % 360

    /** 0 or 180 degrees: width and height keep their places. */
    fun isUpright(rotation: Int): Boolean = normalizeRotation(rotation) % 180 == 0

    /** 90 or 270 degrees: width and height swap. */
    fun isSideways(rotation: Int): Boolean = normalizeRotation(rotation) % 180 == 90

    fun createMatrix() = FloatArray(16)

    fun createIdentityMatrix() = createMatrix().also { setIdentity(it) }

    fun setIdentity(matrix: FloatArray) = Matrix.setIdentityM(matrix, 0)

    fun scale(matrix: FloatArray, x: Float, y: Float, z: Float) = Matrix.scaleM(matrix, 0, x, y, z)

    fun translate(matrix: FloatArray, x: Float, y: Float, z: Float) = Matrix.translateM(matrix, 0, x, y, z)
}

fun FloatArray.setIdentity() = GlMath.setIdentity(this)

fun FloatArray.scale(x: Float, y: Float, z: Float) = GlMath.scale(this, x, y, z)

fun FloatArray.translate(x: Float, y: Float, z: Float) = GlMath.translate(this, x, y, z)
