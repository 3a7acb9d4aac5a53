/*
 * Extends ParamSink with setup from an optional texture factory and a target, resizing and
 * rendering.
 */
package app.render.api

import app.video.decoder.RenderTarget
import app.video.decoder.TextureSource

interface Scene : ParamSink {
    fun setup(factory: ((String, Int) -> TextureSource?)?, target: RenderTarget)
    fun resize(width: Int, height: Int)
    fun render()
}
