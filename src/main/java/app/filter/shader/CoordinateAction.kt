package app.filter.shader

/**
 * Sets the engine viewport size, or does nothing when no engine exists yet.
 */
class CoordinateAction(private val owner: LivePreviewRenderer, private val x: Int, private val y: Int) : () -> Unit {
    override fun invoke() {
        owner.engine?.setViewportSize(x, y)
    }
}
