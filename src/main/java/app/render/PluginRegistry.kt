/*
 * Holds an ordered plugin list that turns a Uri into an ImageSpec and an ImageSpec into a Scene.
 * init registers the shader loader first and the PNG lookup loader second, and addPlugin appends
 * after them, so earlier plugins win.
 */
package app.render

import app.filter.resource.ShaderLoader
import app.filter.resource.ShaderResolver
import app.gpu.lookup.LookupFilterProvider
import app.gpu.lookup.PngSourceResolver
import android.net.Uri
import app.render.api.FilterFactory
import app.render.api.ImageLoader
import app.render.api.ImageSpec
import app.render.api.Scene
import app.render.scene.TextureSceneLoader

object PluginRegistry {

    private val plugins = mutableListOf<TextureSceneLoader>()

    fun addPlugin(plugin: TextureSceneLoader) {
        plugins.add(plugin)
    }

    fun load(uri: Uri?): ImageSpec? {

        if (uri != null) {

            // The return leaves load itself with the first non-null spec; a null uri consults no
            // plugin.
            plugins.forEach { pluginLoader ->

                pluginLoader.load(uri)?.let { imageSpec ->
                    return imageSpec
                }
            }
        }

        return null
    }

    fun decode(spec: ImageSpec, previous: Scene?, animate: Boolean): Scene {

        val decodedScene = plugins.firstNotNullOfOrNull { plugin ->

            plugin.createScene(spec, previous, animate)
        }

        // Without a plugin match, a previous PinBlendGraph is reused; any other previous scene is
        // released through render before a new PinBlendGraph is linked.
        return when {

            decodedScene != null -> decodedScene
            previous is PinBlendGraph -> previous
            else -> {
                previous?.render()
                PinBlendGraph.createInstance()
            }
        }
    }

    init {

        plugins.add(object : TextureSceneLoader(), ImageLoader, FilterFactory {

            override fun load(uri: Uri?) = ShaderResolver.load(uri)

            override fun createScene(spec: ImageSpec, previous: Scene?, animate: Boolean) =
                ShaderLoader.createScene(spec, previous, animate)
        })

        plugins.add(object : TextureSceneLoader(), ImageLoader, FilterFactory {

            override fun load(uri: Uri?) = PngSourceResolver.load(uri)

            override fun createScene(spec: ImageSpec, previous: Scene?, animate: Boolean) =
                LookupFilterProvider.createScene(spec, previous, animate)
        })
    }
}
