package app.filter.resource

import app.render.api.FilterFactory
import app.render.api.ImageSpec
import app.render.api.Scene

/**
 *    Uri -> ImageSpec -> これ
 *
 */
object ShaderLoader : FilterFactory {
    override fun createScene(spec: ImageSpec, others: Scene?, preview: Boolean): Scene? {
        return (spec as? ShaderResource)?.let {
            others?.render()
            FilterPipeline(it.shaderEntity,preview).apply {
                    loadResources()
            }
        }
    }
}
