/*
 * Each instance is bound to one index and owner and runs findViewById again on every call. The
 * result is returned as Any?, so callers must cast it back to View and handle the null that a
 * missing id yields.
 */
package com.daldario.pribetro.editor.main

import android.view.View
import com.daldario.pribetro.editor.main.MainEditorFragment.PhotoElementPopupBinder
import com.daldario.pribetro.R

/**
 * Returns the popup's button view for index: 0 copy, 1 edit, 2 move to bottom, 3 move to
 * top, 4 replace. Other indices throw, and owner must be a PhotoElementPopupBinder.
 */
class PhotoElementMenuViewLookup(
    private val index: Int,
    private val owner: Any?
) : () -> Any? {

    /**
     * Compared with OtherElementMenuViewLookup, the extra edit button at index 1 shifts move to
     * bottom and move to top up by one, to indices 2 and 3.
     */
    override fun invoke(): Any? {
        when (this.index) {
            0 -> {
                return (owner as PhotoElementPopupBinder).view.findViewById<View>(
                    R.id.vCopy
                )
            }
            1 -> {
                return (owner as PhotoElementPopupBinder).view.findViewById<View>(
                    R.id.vEdit
                )
            }
            2 -> {
                return (owner as PhotoElementPopupBinder).view.findViewById<View>(
                    R.id.vMoveToBottom
                )
            }
            3 -> {
                return (owner as PhotoElementPopupBinder).view.findViewById<View>(
                    R.id.vMoveToTop
                )
            }
            4 -> {
                return (owner as PhotoElementPopupBinder).view.findViewById<View>(
                    R.id.vReplace
                )
            }
            else -> throw NullPointerException()
        }
    }

}
