/*
 * Declares setters that push parameter values into an implementation: floats, sizes, offsets,
 * float arrays, a long, a texture and integer rectangles. The interface fixes no order among these
 * calls.
 */
package app.render.api

import app.video.decoder.GlTexture

interface ParamSink {
    fun setFloat(value: Float)
    fun setAngle(angle: Float)
    fun setRadius(radius: Float)
    fun setWidth(width: Float)
    fun setHeight(height: Float)
    fun setSize(width: Float, height: Float)
    fun setOffset(x: Float, y: Float)
    fun setDepth(depth: Float)
    fun setVec2(x: Float, y: Float)
    fun setArray(array: FloatArray)
    fun setFloats(floats: FloatArray)
    fun setLong(value: Long)
    fun setColor(texture: GlTexture)
    fun setBounds(x0: Int, y0: Int, x1: Int, y1: Int)
    fun setRect(x: Int, y: Int, w: Int, h: Int)
    fun setViewport(x: Int, y: Int, w: Int, h: Int)
    fun setScissor(x: Int, y: Int, w: Int, h: Int)
}
