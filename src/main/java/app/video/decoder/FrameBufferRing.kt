/*
 * Keeps a ring of windowSize offscreen framebuffers, each with its own RGBA color texture, so
 * recently rendered frames can be read back as textures. Call resize first to allocate the frames;
 * then, for each frame, bind the current slot, draw, and call finishFrame to advance. get(index)
 * walks back from the newest slot, where index 0 is the latest frame drawn. Slots that have been
 * bound at least once are flagged ready, and only those are preferred when reading.
 */
package app.video.decoder

import android.opengl.GLES20
import app.util.GlMath

class FrameBufferRing(val windowSize: Int = 1, val mipmap: Boolean = false) : TextureSource, RenderTarget {
    override var width = 0
        private set
    override var height = 0
        private set
    private val buffers = arrayOfNulls<Frame>(windowSize)
    private var currentIndex = 0
    private var released = false

    /**
     * Creates a framebuffer whose color attachment is an empty texture of the given size; on
     * return that framebuffer is still bound.
     */
    inner class Frame(override val width: Int, override val height: Int) : GlTexture {
        private val transformMatrix: FloatArray
        private var textureId = -1
        var framebufferId = -1
        var ready = false

        init {
            val tex = IntArray(2)
            GLES20.glGenFramebuffers(1, tex, 0)
            GLES20.glGenTextures(1, tex, 1)
            framebufferId = tex[0]
            textureId = tex[1]
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId)
            GLES20.glTexImage2D(
                GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0,
                GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null
            )
            val filter = if (mipmap) {
                GLES20.GL_LINEAR_MIPMAP_LINEAR
            } else {
                GLES20.GL_LINEAR
            }
            GLES20.glTexParameteri(
                GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER,
                filter
            )
            GLES20.glTexParameteri(
                GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER,
                filter
            )
            GLES20.glTexParameteri(
                GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S,
                GLES20.GL_CLAMP_TO_EDGE
            )
            GLES20.glTexParameteri(
                GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T,
                GLES20.GL_CLAMP_TO_EDGE
            )
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebufferId)
            GLES20.glFramebufferTexture2D(
                GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                GLES20.GL_TEXTURE_2D, textureId, 0
            )
            transformMatrix = GlMath.createIdentityMatrix()
        }

        override fun bind(unit: Int) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + unit)
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId)
        }

        override fun getTextureId() = textureId
        override fun getTransformMatrix(): FloatArray {
            return transformMatrix
        }

        fun delete() {
            GLES20.glDeleteFramebuffers(1, intArrayOf(framebufferId), 0)
            GLES20.glDeleteTextures(1, intArrayOf(textureId), 0)
        }
    }

    override fun prepare() {
        //nop
    }

    override fun update() {
        //nop
    }

    /**
     * Reallocates every frame on the first call or on any size change and returns true; the new
     * frames are not ready, so earlier history is lost. An unchanged size returns false.
     */
    fun resize(width: Int, height: Int): Boolean {
        if (this.width == 0 || this.height == 0
            || this.width != width || this.height != height
        ) {
            this.width = width
            this.height = height
            buffers.forEach {
                it?.delete()
            }
            for (i in 0 until windowSize) {
                buffers[i] = Frame(width, height)
            }
            return true
        }
        return false
    }

    /**
     * Throws until resize has run. ready is set at bind time, before any drawing happens.
     */
    override fun bind() {
        val buffer = buffers[currentIndex]
            ?: throw IllegalStateException("Did not set size for frame buffers")
        GLES20.glViewport(0, 0, width, height)
        buffer.ready = true
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, buffer.framebufferId)
    }

    /**
     * Builds mipmaps for the slot just drawn, then advances; with windowSize 3 the index cycles 0,
     * 1, 2, 0.
     */
    override fun finishFrame() {
        if (mipmap) {
            GLES20.glBindTexture(
                GLES20.GL_TEXTURE_2D,
                buffers[currentIndex]!!.getTextureId()
            )
            GLES20.glGenerateMipmap(GLES20.GL_TEXTURE_2D)
        }
        currentIndex++
        currentIndex %= windowSize
    }

    override fun get(index: Int): GlTexture {
        // Walk back from the most recently drawn buffer to the first one that has been rendered
        var buffer: Frame? = null
        // With windowSize 3 and currentIndex 1, index 0 gives slot 0 and index 1 gives
        // floorMod(-1, 3) = 2. If slot 2 is not ready yet, the later steps try slots 1 and then 0,
        // so a missing older frame falls back to a newer ready one.
        for (i in 0 until windowSize) {
            val idx = Math.floorMod(currentIndex - i - 1 - index, windowSize)
            buffer = buffers[idx]
            if (buffer != null && buffer.ready) {
                break
            }
        }
        // When no slot is ready, the current slot is returned; only a ring that was never sized
        // throws.
        if (buffer == null || !buffer.ready) {
            buffer = buffers[currentIndex]
        }
        return buffer ?: throw java.lang.IllegalStateException(
            "Can't find available frame buffer"
        )
    }

    override fun release() {
        // Calls after the first do nothing.
        if (released) {
            return
        }
        buffers.forEach {
            it?.delete()
        }
        released = true
    }
}
