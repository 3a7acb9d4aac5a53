/*
 * Requests a coalesced redraw from the owning renderer when invoked.
 */
package app.filter.shader

class RenderUpdateTask(private val owner: LivePreviewRenderer) : () -> Unit {
    override fun invoke() {
        owner.advance()
    }
}
