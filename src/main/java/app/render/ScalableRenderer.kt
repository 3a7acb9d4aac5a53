/*
 * Declares no members of its own beyond those of Renderer.
 */
package app.render

interface ScalableRenderer : Renderer {
}
