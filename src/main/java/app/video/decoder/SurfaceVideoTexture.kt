/*
 * Shows video decoded by VideoDecoder through a SurfaceTexture backed by an external OES texture.
 * The constructor, run with a current GL context, creates the texture and passes a Surface over it
 * to VideoDecoder.create. On each frame, bind latches the newest image and update posts a
 * ReleaseFrameAction for the decoder to its frameQueue. release clears running and quits that
 * queue.
 */
package app.video.decoder

import android.graphics.SurfaceTexture
import android.opengl.GLES11Ext
import android.opengl.GLES20
import android.view.Surface
import java.io.File

class SurfaceVideoTexture(path: String, val mipmap: Boolean) : TextureSource,
    GlTexture {
    private val transformMatrix = FloatArray(16)
    private val textureId: Int
    private val surfaceTexture: SurfaceTexture
    private var playerHelper: VideoDecoder?
    override val height: Int
        get() = playerHelper?.videoHeight ?: 1
    override val width: Int
        get() = playerHelper?.videoWidth ?: 1

    companion object {
        fun create(baseFolder: String, path: String, mipmap: Boolean): SurfaceVideoTexture {
            val file = File(baseFolder, path)
            return SurfaceVideoTexture(file.canonicalPath, mipmap)
        }
    }

    init {
        val textures = IntArray(1)
        GLES20.glGenTextures(1, textures, 0)
        textureId = textures[0]
        val filter = if (mipmap) {
            GLES20.GL_LINEAR_MIPMAP_LINEAR
        } else {
            GLES20.GL_LINEAR
        }
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId)
        // Magnification always uses GL_LINEAR; only minification switches to the mipmap filter.
        GLES20.glTexParameteri(
            GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER,
            GLES20.GL_LINEAR
        )
        GLES20.glTexParameteri(
            GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER,
            filter
        )
        GLES20.glTexParameteri(
            GLES11Ext.GL_TEXTURE_EXTERNAL_OES,
            GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_REPEAT
        )
        GLES20.glTexParameteri(
            GLES11Ext.GL_TEXTURE_EXTERNAL_OES,
            GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_REPEAT
        )
        surfaceTexture = SurfaceTexture(textureId)
        playerHelper = VideoDecoder.create(
            path, Surface(
                surfaceTexture
            )
        )
    }

    override fun prepare() {
    }

    override fun release() {
        playerHelper?.running = false
        playerHelper?.frameQueue?.quit()
        surfaceTexture.release()
    }

    override fun bind(unit: Int) {
        surfaceTexture.updateTexImage()
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + unit)
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId)
    }

    override fun getTextureId() = textureId

    override fun update() {
        try {
            // If playerHelper is null, the elvis return exits update entirely, so mipmaps are
            // skipped too; a failure while posting is only printed, and mipmap generation still
            // follows.
            playerHelper?.frameQueue?.post(
                ReleaseFrameAction(playerHelper ?: return)
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
        if (mipmap) {
            GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId)
            GLES20.glGenerateMipmap(GLES11Ext.GL_TEXTURE_EXTERNAL_OES)
        }
    }

    /**
     * Reads the SurfaceTexture matrix for the frame latched by the last bind.
     */
    override fun getTransformMatrix(): FloatArray {
        surfaceTexture.getTransformMatrix(transformMatrix)
        return transformMatrix
    }

    override fun get(index: Int) = this
}
