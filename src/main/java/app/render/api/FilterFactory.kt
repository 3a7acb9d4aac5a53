package app.render.api

/**
 * Makes the scene that renders an image spec, or null when the spec is not its kind. The previous
 * scene may be reused or released.
 */
interface FilterFactory {
    fun createScene(spec: ImageSpec, previous: Scene?, animate: Boolean): Scene?
}
