/*
 * Keeps a child view only if it is an ElementView, else returns null.
 */
package app.editor.selection

import android.view.View
import app.editor.item.ElementView

internal fun ControllerViewFilter(view: View): ElementView? {
    return view as? ElementView
}
