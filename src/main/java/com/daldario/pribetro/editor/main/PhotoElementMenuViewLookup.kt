package com.daldario.pribetro.editor.main

import android.view.View
import com.daldario.pribetro.editor.main.MainEditorFragment.PhotoElementPopupBinder
import com.daldario.pribetro.R

/**
 * Returns the popup's button view for _arityIndex: 0 copy, 1 edit, 2 move to bottom, 3 move to
 * top, 4 replace. Other indices throw, and _owner must be a PhotoElementPopupBinder.
 */
class PhotoElementMenuViewLookup(
    private val _arityIndex: Int,
    private val _owner: Any?
) : () -> Any? {

    override fun invoke(): Any? {
        when (this._arityIndex) {
            0 -> {
                return (_owner as PhotoElementPopupBinder).view.findViewById<View>(
                    R.id.vCopy
                )
            }
            1 -> {
                return (_owner as PhotoElementPopupBinder).view.findViewById<View>(
                    R.id.vEdit
                )
            }
            2 -> {
                return (_owner as PhotoElementPopupBinder).view.findViewById<View>(
                    R.id.vMoveToBottom
                )
            }
            3 -> {
                return (_owner as PhotoElementPopupBinder).view.findViewById<View>(
                    R.id.vMoveToTop
                )
            }
            4 -> {
                return (_owner as PhotoElementPopupBinder).view.findViewById<View>(
                    R.id.vReplace
                )
            }
            else -> throw NullPointerException()
        }
    }

}
