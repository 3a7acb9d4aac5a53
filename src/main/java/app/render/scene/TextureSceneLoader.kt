package app.render.scene

import android.net.Uri
import app.filter.resource.ShaderLoader
import app.filter.resource.ShaderResolver
import app.gpu.lookup.LookupFilterProvider
import app.gpu.lookup.PngSourceResolver
import app.render.api.FilterFactory
import app.render.api.ImageLoader
import app.render.api.ImageSpec
import app.render.api.Scene

/**
 * One type supplies both filter creation and image loading: shader workflows first, then PNG
 * lookup tables.
 */
open class TextureSceneLoader : FilterFactory, ImageLoader {
    override fun load(uri: Uri?): ImageSpec? = ShaderResolver.load(uri) ?: PngSourceResolver.load(uri)

    override fun createScene(spec: ImageSpec, previous: Scene?, animate: Boolean): Scene? =
        ShaderLoader.createScene(spec, previous, animate) ?: LookupFilterProvider.createScene(spec, previous, animate)
}
