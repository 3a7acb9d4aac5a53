package app.render

/**
 * Subtype of Renderer that adds no members of its own.
 */
internal interface ScalableRenderer : Renderer {
}
