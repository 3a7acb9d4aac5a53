/*
 * Draws to the default framebuffer, id 0, with a full-size viewport; finishFrame has nothing to
 * advance.
 */
package app.video.decoder

import android.opengl.GLES20

class ScreenTarget(override val width: Int, override val height: Int) : RenderTarget {
    companion object {
        /**
         * Performs the same binding without an instance, for any size.
         */
        fun setViewport(width: Int, height: Int) {
            GLES20.glViewport(0, 0, width, height)
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0)
        }
    }
    override fun finishFrame() {

    }

    override fun bind() {
        GLES20.glViewport(0, 0, width, height)
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0)
    }
}
