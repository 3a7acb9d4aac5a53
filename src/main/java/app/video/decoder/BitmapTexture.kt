/*
 * Keeps one Android Bitmap in a GL_TEXTURE_2D and serves it as a single-frame texture source.
 * uploadBitmap runs on the GL thread: it pads odd-sized images into a reused buffer, creates the
 * texture on the first call and later overwrites or reallocates it, then rebuilds baseMatrix.
 * getTransformMatrix layers the rotation onto baseMatrix, and only recomputes after an upload or a
 * rotation change has set dirty.
 */
package app.video.decoder

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.opengl.GLES20
import android.opengl.GLUtils
import android.opengl.Matrix
import app.util.GlMath.isUpright
import app.util.scale
import app.util.setIdentity
import app.util.translate
import app.util.GlMath
import com.daldario.filterengine.GlThread

class BitmapTexture(
    val ownsSource: Boolean,
    val mipmap: Boolean
) : TextureSource, GlTexture {
    /**
     * Rotation in degrees about the texture center; setting it only marks the matrix stale.
     */
    var rotation = 0
        set(value) {
            dirty = true
            field = value
        }
    /**
     * When isUpright rejects the rotation, width and height are swapped; both are 1 before any
     * upload.
     */
    override val height: Int
        get() = if (isUpright(rotation)) source?.height ?: 1 else source?.width ?: 1
    override val width: Int
        get() = if (isUpright(rotation)) source?.width ?: 1 else source?.height ?: 1
    private val transformMatrix = FloatArray(16)
    private val baseMatrix = GlMath.createMatrix()
    private var dirty = true
    private var textureId = -1
    var source: Bitmap? = null
        private set
    private var paddedBitmap: Bitmap? = null

    /**
     * Reuses the cached buffer when the sizes match; otherwise recycles it, clears the field and
     * recurses once to allocate a new ARGB_8888 bitmap.
     */
    fun getOrCreateBitmap(width: Int, height: Int): Bitmap {
        val b = paddedBitmap
        if (b != null) {
            if (b.width == width && b.height == height) {
                return b
            }
            b.recycle()
            paddedBitmap = null
            return getOrCreateBitmap(width, height)
        }
        val bitmap = Bitmap.createBitmap(
            width, height,
            Bitmap.Config.ARGB_8888
        )
        paddedBitmap = bitmap
        return bitmap
    }

    @GlThread
    fun uploadBitmap(bitmap: Bitmap?) {
        // A null bitmap leaves the texture and matrix untouched.
        if (bitmap != null) {
            // Odd-sized bitmaps are copied into a buffer one pixel larger in each dimension
            val fixedBitmap = if (bitmap.width % 2 == 0 && bitmap.height % 2 == 0 || bitmap.width == 1) {
                bitmap
            } else {
                val expanded = getOrCreateBitmap(bitmap.width + 1, bitmap.height + 1)
                Canvas(expanded).apply {
                    drawARGB(0, 0, 0, 0)
                    drawBitmap(bitmap, 0f, 0f, Paint())
                }
                expanded
            }
            if (source == null) {
                val textures: IntArray = IntArray(1)
                GLES20.glGenTextures(1, textures, 0)
                textureId = textures.get(0)
                val filter = if (mipmap) {
                    GLES20.GL_LINEAR_MIPMAP_LINEAR
                } else {
                    GLES20.GL_LINEAR
                }
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId)
                GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, filter)
                GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, filter)
                GLES20.glTexParameteri(
                    GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S,
                    GLES20.GL_REPEAT
                )
                GLES20.glTexParameteri(
                    GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T,
                    GLES20.GL_REPEAT
                )
                GLUtils.texImage2D(
                    GLES20.GL_TEXTURE_2D, 0,
                    fixedBitmap, 0
                )
            } else if (source!!.width == fixedBitmap.width && source!!.height == fixedBitmap.height) {
                // When the stored source has the same size, texSubImage2D overwrites the pixels in
                // place; otherwise the next branch reallocates storage.
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId)
                GLUtils.texSubImage2D(
                    GLES20.GL_TEXTURE_2D, 0,
                    0, 0,
                    fixedBitmap
                )
            } else {
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId)
                GLUtils.texImage2D(
                    GLES20.GL_TEXTURE_2D, 0,
                    fixedBitmap, 0
                )
            }
            // Mipmaps are rebuilt after every upload because their levels derive from the new
            // level 0.
            if (mipmap) {
                GLES20.glGenerateMipmap(GLES20.GL_TEXTURE_2D)
            }
            // The old source is recycled before it is replaced, and only when this object owns it.
            if (ownsSource) {
                source?.recycle()
            }
            dirty = true
            // Scales by the content-to-padded ratio, then flips vertically with a translate by 1
            // and a scale by -1; a 5x4 bitmap padded to 6x5 gives 5/6 and 4/5, and an unpadded one
            // gives 1 and 1.
            baseMatrix.setIdentity()
            baseMatrix.scale(
                bitmap.width / fixedBitmap.width.toFloat(),
                bitmap.height / fixedBitmap.height.toFloat(), 1f
            )
            baseMatrix.translate(0f, 1f, 0f)
            baseMatrix.scale(1f, -1f, 1f)
            source = bitmap
        }
    }

    override fun bind(unit: Int) {
        // Does nothing until the first upload has created a texture id.
        if (textureId != -1) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + unit)
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId)
        }
    }

    override fun update() {

    }

    override fun prepare() {

    }

    override fun getTextureId() = textureId
    override fun getTransformMatrix(): FloatArray {
        // Copies baseMatrix and rotates it about (0.5, 0.5) around z; the same array is returned
        // on every call, so edits by a caller persist until the next recompute.
        if (dirty) {
            System.arraycopy(baseMatrix, 0, transformMatrix, 0, 16)
            transformMatrix.translate(0.5f, 0.5f, 0f)
            Matrix.rotateM(transformMatrix, 0, rotation.toFloat(), 0f, 0f, 1f)
            transformMatrix.translate(-0.5f, -0.5f, 0f)
            dirty = false
        }
        return transformMatrix
    }

    /**
     * One bitmap means one frame, so every index yields this object.
     */
    override fun get(index: Int) = this

    override fun release() {
        GLES20.glDeleteTextures(1, intArrayOf(textureId), 0)
        if (ownsSource) {
            source?.recycle()
        }
        // The padding buffer is always recycled because this class allocated it.
        paddedBitmap?.recycle()
    }
}
