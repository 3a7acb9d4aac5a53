/*
 * Handles a click in the other-element popup menu by applying one editor action, chosen by
 * _arityIndex, to the element id held by the OtherElementPopupBinder owner: 0 duplicates, 1 sends
 * to back, 2 brings to front.
 */
package com.daldario.pribetro.editor.main

import android.view.View
import com.daldario.pribetro.editor.main.MainEditorFragment.OtherElementPopupBinder
import app.account.ViewIds
import com.daldario.pribetro.editor.view.TemplateEditor

/**
 * An index other than 0 to 2 is not rejected here; it throws NullPointerException only when a
 * click arrives.
 */
class OtherElementMenuClickListener(private val _arityIndex: Int, private val _owner: Any?) :
    View.OnClickListener {

    override fun onClick(view: View) {
        when (this._arityIndex) {
            // With no element id the click does nothing and the popup stays open; otherwise the
            // editor change is made before the popup is dismissed.
            0 -> {
                (_owner as OtherElementPopupBinder).elementId?.let { elementId ->
                    _owner.fragment.requireView()
                        .findViewById<TemplateEditor>(ViewIds.vEditor).duplicateElement(elementId)
                    _owner.popupWindow.dismiss()
                }
            }
            1 -> {
                (_owner as OtherElementPopupBinder).elementId?.let { elementId ->
                    _owner.fragment.requireView()
                        .findViewById<TemplateEditor>(ViewIds.vEditor).sendToBack(elementId)
                    _owner.popupWindow.dismiss()
                }
            }
            2 -> {
                (_owner as OtherElementPopupBinder).elementId?.let { elementId ->
                    _owner.fragment.requireView()
                        .findViewById<TemplateEditor>(ViewIds.vEditor).bringToFront(elementId)
                    _owner.popupWindow.dismiss()
                }
            }
            else -> throw NullPointerException()
        }
    }

}
