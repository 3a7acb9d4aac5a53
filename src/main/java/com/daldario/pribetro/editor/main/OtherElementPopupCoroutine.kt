/*
 * show() inflates the other-element popup layout without a parent into a focusable, wrap-content
 * PopupWindow and stores a new OtherElementPopupBinder for it on the fragment; the window itself
 * is not displayed here.
 */
package com.daldario.pribetro.editor.main

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.PopupWindow
import com.daldario.pribetro.R

class OtherElementPopupCoroutine(private val fragment: MainEditorFragment, private val inflater: LayoutInflater) {
    fun show() {
        PopupWindow(
            inflater.inflate(R.layout.popup_menu_other_element, null, false),
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            true
        ).let {
            fragment.otherElementPopupBinder =
                com.daldario.pribetro.editor.main.OtherElementPopupBinder(
                    it
                )
        }
    }
}
