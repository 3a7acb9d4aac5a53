package app.video.listener

import app.video.decoder.FrameBufferRing
import app.video.decoder.GlTexture

/**
 * Renders one frame from the input textures that the getter gives by name and index.
 */
interface FrameListener {
    fun renderFrame(drivingInputGetter: (String, Int) -> List<GlTexture>): FrameBufferRing
}
