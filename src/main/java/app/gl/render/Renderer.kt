/*
 * Declares the renderer lifecycle: set up, draw a texture per frame, release.
 */
package app.gl.render

import app.video.decoder.GlTexture

interface Renderer {
    fun init()
    fun render(input: GlTexture, targetWidth: Int, targetHeight: Int,
               width: Int, height: Int, rotation: Int)

    fun release()
}
