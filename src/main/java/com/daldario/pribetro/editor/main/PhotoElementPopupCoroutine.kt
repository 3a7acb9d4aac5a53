/*
 * show() inflates the photo-element popup layout without a parent into a focusable, wrap-content
 * PopupWindow and replaces the fragment's photoElementPopupBinder with a new binder for it; the
 * window is not displayed here.
 */
package com.daldario.pribetro.editor.main

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.PopupWindow
import com.daldario.pribetro.R

class PhotoElementPopupCoroutine(private val fragment: MainEditorFragment, private val inflater: LayoutInflater) {

    fun show() {
        PopupWindow(
            inflater.inflate(R.layout.popup_menu_photo_element, null, false),
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            true
        ).let {
            fragment.photoElementPopupBinder =
                com.daldario.pribetro.editor.main.PhotoElementPopupBinder(it)
        }
    }
}
