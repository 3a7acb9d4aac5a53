/*
 * Common contract for editor item views and their element controllers.
 */
package app.editor.item

import android.view.View

interface ElementView {
    val view: View
    val controller: ElementController
    val bleeding: Float
    fun release()
}
