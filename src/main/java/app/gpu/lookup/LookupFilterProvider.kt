package app.gpu.lookup

import app.render.api.FilterFactory
import app.render.api.ImageSpec
import app.render.api.Scene

object LookupFilterProvider : FilterFactory {
    override fun createScene(
        gd: ImageSpec,
        scene: Scene?,
        fullscreen: Boolean
    ): Scene? {
        // Specs other than ImageSource produce no filter.
        val lut = gd as? ImageSource ?: return null

        // Reuse current LUT if possible
        val result = when (scene) {
            is LookupFilter -> {
                scene.loadUri(lut.getUri())
                scene
            }
            else -> {
                // A scene of another type is released before the new filter replaces it.
                scene?.render()
                LookupFilter.create().apply { loadUri(lut.getUri()) }
            }
        }

        return result
    }
}
