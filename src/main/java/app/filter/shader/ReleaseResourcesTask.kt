/*
 * Makes the owner's surface current, releases the engine's resources with a callback, then
 * releases the surface.
 */
package app.filter.shader

class ReleaseResourcesTask(private val owner: LivePreviewRenderer, private val action: () -> Unit) : () -> Unit {
    override fun invoke() {
        owner.eglSurface?.makeCurrent()
        owner.engine?.releaseResources(action)
        owner.eglSurface?.release()
    }
}
