/*
 * Returns one button of the other-element popup's inflated view by index: 0 the copy view, 1 move
 * to bottom, 2 move to top. The owner must be an OtherElementPopupBinder, and other indices throw
 * NullPointerException.
 */
package com.daldario.pribetro.editor.main

import android.view.View
import com.daldario.pribetro.editor.main.MainEditorFragment.OtherElementPopupBinder
import com.daldario.pribetro.R

class OtherElementMenuViewLookup(
    private val index: Int,
    private val owner: Any?
) : () -> Any? {

    override fun invoke(): Any? {
        when (this.index) {
            0 -> {
                // findViewById runs again on every call and gives null if the layout lacks the id.
                return (owner as OtherElementPopupBinder).view.findViewById<View>(
                    R.id.vCopy
                )
            }
            1 -> {
                return (owner as OtherElementPopupBinder).view.findViewById<View>(
                    R.id.vMoveToBottom
                )
            }
            2 -> {
                return (owner as OtherElementPopupBinder).view.findViewById<View>(
                    R.id.vMoveToTop
                )
            }
            else -> throw NullPointerException()
        }
    }

}
