/*
 * Builds a TextureSource from shader text, integer flags and a swizzle switch.
 */
package app.render.scene

import app.video.decoder.TextureSource

interface ShaderFactory {
    fun createShader(source: String, flags: Int, isSwizzle: Boolean): TextureSource
}
