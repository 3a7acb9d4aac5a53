/*
 * Casts an Android View to PhotoView, returning null for every other view type.
 */
package app.editor.selection

import android.view.View

import app.editor.item.PhotoView

object ControlViewFilter : (View) -> PhotoView? {
    override fun invoke(view: View): PhotoView? {
        return if (view is PhotoView) {
            view
        } else {
            null
        }
    }
}
