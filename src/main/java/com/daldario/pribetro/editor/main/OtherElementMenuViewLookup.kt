package com.daldario.pribetro.editor.main

import android.view.View
import com.daldario.pribetro.editor.main.MainEditorFragment.OtherElementPopupBinder
import com.daldario.pribetro.R

/**
 * Button lookup for the non-photo popup: 0 copy, 1 move to bottom, 2 move to top. This popup has
 * no edit or replace entries.
 */
class OtherElementMenuViewLookup(
    private val _arityIndex: Int,
    private val _owner: Any?
) : () -> Any? {

    override fun invoke(): Any? {
        when (this._arityIndex) {
            0 -> {
                return (_owner as OtherElementPopupBinder).view.findViewById<View>(
                    R.id.vCopy
                )
            }
            1 -> {
                return (_owner as OtherElementPopupBinder).view.findViewById<View>(
                    R.id.vMoveToBottom
                )
            }
            2 -> {
                return (_owner as OtherElementPopupBinder).view.findViewById<View>(
                    R.id.vMoveToTop
                )
            }
            else -> throw NullPointerException()
        }
    }

}
