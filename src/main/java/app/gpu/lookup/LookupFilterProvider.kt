package app.gpu.lookup

import app.render.api.FilterFactory
import app.render.api.ImageSpec
import app.render.api.Scene

object LookupFilterProvider : FilterFactory {
    override fun createScene(
        spec: ImageSpec,
        previous: Scene?,
        animate: Boolean
    ): Scene? {
        // Specs other than ImageSource produce no filter.
        val lut = spec as? ImageSource ?: return null

        // Reuse current LUT if possible
        val result = when (previous) {
            is LookupFilter -> {
                previous.loadUri(lut.getUri())
                previous
            }
            else -> {
                // A previous of another type is released before the new filter replaces it.
                previous?.render()
                LookupFilter.create().apply { loadUri(lut.getUri()) }
            }
        }

        return result
    }
}
