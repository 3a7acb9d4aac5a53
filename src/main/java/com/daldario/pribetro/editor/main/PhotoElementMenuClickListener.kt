/*
 * Handles a click in the photo-element popup, applying one action chosen by _arityIndex to the
 * PhotoElementPopupBinder owner's element id: 0 duplicates, 1 sends to back, 2 brings to front, 3
 * opens the filter screen, 4 replaces the photo through the picker. Every case does nothing, and
 * leaves the popup open, when the binder holds no element id.
 */
package com.daldario.pribetro.editor.main

import android.view.View
import com.daldario.pribetro.editor.main.MainEditorFragment.PhotoElementPopupBinder
import app.account.ViewIds
import com.daldario.pribetro.editor.filter.FilterFragmentArgs
import com.daldario.pribetro.picker.PickerFragmentArgs
import com.daldario.pribetro.R
import com.daldario.pribetro.editor.view.TemplateEditor

class PhotoElementMenuClickListener(private val _arityIndex: Int, private val _owner: Any?) :
    View.OnClickListener {

    override fun onClick(view: View) {
        // Cases 0 to 2 call the same TemplateEditor methods in the same order as
        // OtherElementMenuClickListener, dismissing only after the editor change.
        when (this._arityIndex) {
            0 -> {
                (_owner as PhotoElementPopupBinder).elementId?.let { elementId ->
                    _owner.fragment.requireView()
                        .findViewById<TemplateEditor>(ViewIds.vEditor).duplicateElement(elementId)
                    _owner.popupWindow.dismiss()
                }
            }
            1 -> {
                (_owner as PhotoElementPopupBinder).elementId?.let { elementId ->
                    _owner.fragment.requireView()
                        .findViewById<TemplateEditor>(ViewIds.vEditor).sendToBack(elementId)
                    _owner.popupWindow.dismiss()
                }
            }
            2 -> {
                (_owner as PhotoElementPopupBinder).elementId?.let { elementId ->
                    _owner.fragment.requireView()
                        .findViewById<TemplateEditor>(ViewIds.vEditor).bringToFront(elementId)
                    _owner.popupWindow.dismiss()
                }
            }
            // Here the popup is dismissed before navigating, while case 4 dismisses after its
            // navigation.
            3 -> {
                (_owner as PhotoElementPopupBinder).elementId?.let { elementId ->
                    _owner.popupWindow.dismiss()
                    _owner.fragment.navigate(
                        R.id.action_mainEditorFragment_to_filterFragment,
                        FilterFragmentArgs.Builder(elementId).build().toBundle()
                    )
                }
            }
            // Unlike the empty-photo path in ElementSelectionHandler, the picker limit is fixed at
            // 1 rather than derived from the editor's photo element count, and the element is
            // marked selected before the picker opens.
            4 -> {
                (_owner as PhotoElementPopupBinder).elementId?.let { elementId ->
                    _owner.fragment.templatePhotoManager.select(elementId)
                    // replacing a photo imports exactly one picture
                    _owner.fragment.navigate(
                        R.id.action_global_pickerFragment,
                        PickerFragmentArgs.Builder(1).build().toBundle()
                    )
                    _owner.popupWindow.dismiss()
                }
            }
            else -> throw NullPointerException()
        }
    }

}
