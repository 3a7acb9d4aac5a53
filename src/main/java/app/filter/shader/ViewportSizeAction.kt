package app.filter.shader

/**
 * Sets the engine viewport size, or does nothing when no engine exists yet.
 */
class ViewportSizeAction(private val owner: LivePreviewRenderer, private val width: Int, private val height: Int) : () -> Unit {
    override fun invoke() {
        owner.engine?.setViewportSize(width, height)
    }
}
