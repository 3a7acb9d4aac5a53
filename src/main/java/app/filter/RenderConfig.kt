/*
 * Holds a listener, output renderer, render state and visible/enabled flags.
 */
package app.filter

import app.gl.render.Renderer

abstract class RenderConfig<T : RenderConfig<T>>
{
    var listener: AdjustHolder? = null
    internal var output: Renderer? = null

    var state: RenderState? = null

    var visible = true

    var enabled = true
}
