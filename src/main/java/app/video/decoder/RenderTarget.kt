/*
 * A drawing destination: bind before drawing, finishFrame once the frame is done.
 */
package app.video.decoder

interface RenderTarget {
    val width: Int
    val height: Int

    fun bind()
    fun finishFrame()
}
