package app.render

import app.render.api.ImageSpec
/**
 * A Renderer that also draws a filter graph, at a progress between 0 and 1.
 */
interface GlRenderer : Renderer {
    fun setGraph(value: ImageSpec?, rate: Float)

    fun setProgress(value: Float)
}
