/*
 * Maps extensions to ShaderFactory classes through one map shared by every registry, and returns
 * one cached instance per class, creating it on first request.
 */
package app.cache

import app.render.scene.ShaderFactory

class ProcessorRegistry {
    val instances = LinkedHashSet<ShaderFactory>()

    fun obtain(ext: String): ShaderFactory? {
        val codec = factories[ext]
        codec ?: return null
        // `isInstance` also matches subclass instances; a new instance needs a no-argument
        // constructor.
        return instances.find {
            codec.isInstance(it)
        } ?: codec.newInstance().also {
            instances.add(it)
        }
    }

    companion object {
        val factories = LinkedHashMap<String, Class<out ShaderFactory>>()
    }
}
