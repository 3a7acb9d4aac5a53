/*
 * Gives half a drawable resource's intrinsic width, the touch radius of the handles.
 */
package app.editor.selection

import com.daldario.pribetro.R
import app.global.globalContext

internal fun adjusterOffset(): Int {
    return globalContext.getDrawable(R.mipmap.element_controler_edit_text)!!.intrinsicWidth / 2
}
