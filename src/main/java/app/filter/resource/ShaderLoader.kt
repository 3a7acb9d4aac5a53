/*
 * Turns a ShaderResource spec into a FilterPipeline scene with its resources already loaded,
 * rendering any previous scene first; any other spec gives null.
 */
package app.filter.resource

import app.render.api.FilterFactory
import app.render.api.ImageSpec
import app.render.api.Scene

/**
 *    Uri -> ImageSpec -> これ
 *
 */
object ShaderLoader : FilterFactory {
    override fun createScene(spec: ImageSpec, previous: Scene?, animate: Boolean): Scene? {
        return (spec as? ShaderResource)?.let {
            previous?.render()
            FilterPipeline(it.shaderEntity,animate).apply {
                    loadResources()
            }
        }
    }
}
