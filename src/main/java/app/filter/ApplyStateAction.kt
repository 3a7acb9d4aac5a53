/*
 * Replays a loaded filter and its saved geometry on the state's renderer when run. It sends the
 * graph with the given strength first, then each non-null offset, focus, rotation, pivot and
 * alpha.
 */
package app.filter

import android.graphics.PointF

internal class ApplyStateAction(
    private val state: RenderState,
    private val strength: Float,
    private val offset: PointF?,
    private val scale: PointF?,
    private val rotation: Float?,
    private val pivot: PointF?,
    private val alpha: Float?
) : () -> Unit
{
    override fun invoke() {
        state.renderer?.setGraph(state.filter, strength)
        // A null argument is skipped, so the renderer keeps its current value for it, and nothing
        // happens while the state has no renderer.
        offset?.let {
            state.renderer?.setOffset(offset.x, offset.y)
        }

        scale?.let {
            state.renderer?.setFocus(scale.x, scale.y)
        }

        rotation?.let {
            state.renderer?.setRotation(rotation)
        }

        pivot?.let {
            state.renderer?.setPivot(pivot.x, pivot.y)
        }

        alpha?.let {
            state.renderer?.setAlpha(alpha)
        }
    }
}
