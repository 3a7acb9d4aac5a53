/*
 * Declares one Boolean check on a render target and GL texture.
 */
package app.cache.render

import app.video.decoder.GlTexture
import app.video.decoder.RenderTarget

interface FrameFilter {
    fun accept(frame: RenderTarget, texture: GlTexture): Boolean
}
