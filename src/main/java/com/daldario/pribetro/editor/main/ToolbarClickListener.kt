/*
 * Handles toolbar clicks on a MainEditorFragment, chosen by _arityIndex: 0 goes back through the
 * activity, 1 opens the photo picker, 2 opens text input with no element id, and 3 saves the
 * template after a write-storage permission request.
 */
package com.daldario.pribetro.editor.main

import android.view.View
import app.editor.main.SaveFailureRef
import app.editor.main.SaveTemplateToGalleryRef
import app.editor.main.WriteStoragePermissionRef
import com.daldario.pribetro.editor.text.InputTextFragmentArgs
import com.daldario.pribetro.picker.PickerFragmentArgs
import app.util.ToastUtil
import com.daldario.pribetro.R
import app.analytics.runPermissionRequest

class ToolbarClickListener(private val _arityIndex: Int, private val _owner: Any?) :
    View.OnClickListener {

    override fun onClick(view: View) {
        when (this._arityIndex) {
            0 -> {
                (_owner as MainEditorFragment).requireActivity().onBackPressed()
            }
            1 -> {
                // The picker limit is whatever remains of 9; for example, with 4 photos already
                // selected the picker allows 5, and at 9 or more a tip toast is shown instead of
                // navigating.
                val photoCount = (_owner as MainEditorFragment).templatePhotoManager.selectedCount()
                // at most 9 photos can be imported
                if (photoCount >= 9) {
                    ToastUtil.show(_owner.getString(R.string.tips_max_photos))
                } else {
                    _owner.navigate(
                        R.id.action_global_pickerFragment,
                        PickerFragmentArgs.Builder(9 - photoCount).build().toBundle()
                    )
                }
            }
            // Passing null instead of an element id, as ElementSelectionHandler does for an
            // existing text element, opens text input without a target element.
            2 -> {
                (_owner as MainEditorFragment).navigate(
                    R.id.action_mainEditorFragment_to_inputTextFragment,
                    InputTextFragmentArgs.Builder(null).build().toBundle()
                )
            }
            3 -> {
                // Saving goes through the write-storage permission request with three callbacks
                // built on this fragment.
                runPermissionRequest(
                    _owner as MainEditorFragment,
                    152,
                    arrayOf("android.permission.WRITE_EXTERNAL_STORAGE"),
                    SaveTemplateToGalleryRef(_owner),
                    SaveFailureRef(_owner),
                    WriteStoragePermissionRef(_owner)
                )
            }
            else -> throw NullPointerException()
        }
    }

}
