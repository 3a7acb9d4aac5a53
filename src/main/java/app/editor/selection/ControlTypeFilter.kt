/*
 * Casts an editor element to PhotoView, returning null for any other element type.
 */
package app.editor.selection

import app.editor.item.ElementView
import app.editor.item.PhotoView

object ControlTypeFilter : (ElementView) -> PhotoView? {
    override operator fun invoke(view: ElementView): PhotoView? {
        return if (view is PhotoView) {
            view
        } else {
            null
        }
    }
}
