/*
 * Plays a video file, muted and looping, through MediaPlayer into an external OES texture. The
 * constructor needs a current GL context: it creates the texture, wraps it in a SurfaceTexture and
 * starts playback at once. bind latches the newest decoded frame before binding.
 * getTransformMatrix reads the matrix for that latched frame, so it belongs after bind.
 */
package app.video.decoder

import android.graphics.SurfaceTexture
import android.media.MediaPlayer
import android.opengl.GLES11Ext
import android.opengl.GLES20
import android.util.Log
import android.view.Surface
import java.io.File

class MediaPlayerTexture(path: String, val mipmap: Boolean) : TextureSource,
    GlTexture {
    override val height: Int
        get() = player?.videoHeight ?: 1
    override val width: Int
        get() = player?.videoWidth ?: 1
    private val transformMatrix = FloatArray(16)
    private val textureId: Int
    private var player: MediaPlayer? = null
    private val surfaceTexture: SurfaceTexture

    companion object {
        fun create(baseFolder: String, path: String, mipmap: Boolean): MediaPlayerTexture {
            // Resolves path against baseFolder; canonicalPath can throw IOException.
            val file = File(baseFolder, path)
            return MediaPlayerTexture(file.canonicalPath, mipmap)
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
        GLES20.glTexParameteri(
            GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER,
            filter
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
        try {
            val mediaPlayer = MediaPlayer()
            mediaPlayer.setDataSource(path)
            mediaPlayer.setSurface(Surface(surfaceTexture))
            mediaPlayer.setVolume(0f, 0f)
            mediaPlayer.isLooping = true
            // player is assigned before prepare and start, so the catch block can release a player
            // whose preparation failed.
            player = mediaPlayer
            player?.prepare()
            player?.start()
        } catch (e: Exception) {
            if (player != null) {
                player?.release()
                player = null
            }
            Log.e("RealTimeVideoInput", "open file error", e)
        }
    }

    override fun prepare() {
    }

    /**
     * Stops and releases playback only when it was opened; the SurfaceTexture is always released.
     */
    override fun release() {
        if (player != null) {
            player?.stop()
            player?.release()
        }
        surfaceTexture.release()
    }

    override fun bind(unit: Int) {
        surfaceTexture.updateTexImage()
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + unit)
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId)
    }

    override fun getTextureId() = textureId

    override fun update() {
        if (mipmap) {
            GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId)
            GLES20.glGenerateMipmap(GLES11Ext.GL_TEXTURE_EXTERNAL_OES)
        }
    }

    override fun getTransformMatrix(): FloatArray {
        surfaceTexture.getTransformMatrix(transformMatrix)
        return transformMatrix
    }

    /**
     * Only the current frame exists, so index is ignored.
     */
    override fun get(index: Int) = this
}
