/*
 * Resizes the engine's viewport on the render thread with this window surface current.
 */
package app.filter.shader

class ViewportAction(private val owner: LivePreviewRenderer, private val width: Int, private val height: Int) : () -> Unit {
    override fun invoke() {
        owner.eglSurface?.makeCurrent()
        owner.engine?.viewport?.setSize(width, height)
    }
}
