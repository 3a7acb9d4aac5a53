/*
 * Reacts to an element id with one of three fixed behaviours chosen by _arityIndex, each acting on
 * the MainEditorFragment passed as _owner. Case 0 looks the element up in the global editor view
 * model's template and routes by its type: a photo that already has a picture opens the filter
 * screen, an empty photo is marked selected and opens the picker, and text opens text input. Cases
 * 1 and 2 ignore the id and reset the editor chrome by hiding hover marks and popup panels,
 * differing only in the bottom bar.
 */
package com.daldario.pribetro.editor.main

import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import app.account.ViewIds
import com.daldario.pribetro.editor.filter.FilterFragmentArgs
import com.daldario.pribetro.editor.text.InputTextFragmentArgs
import com.daldario.pribetro.picker.PickerFragmentArgs
import app.util.ToastUtil
import com.daldario.pribetro.R
import com.daldario.pribetro.editor.view.TemplateEditor
import com.daldario.pribetro.util.hidePanel
import com.daldario.pribetro.util.hideViews
import com.daldario.pribetro.util.showView

/**
 * _arityIndex must be 0, 1 or 2, checked only when invoked; _owner is cast to MainEditorFragment
 * in every case, so any other owner makes the cast fail on first call.
 */
class ElementSelectionHandler(private val _arityIndex: Int, private val _owner: Any?) : (String) -> Unit {

    override fun invoke(elementId: String) {
        when (this._arityIndex) {
            0 -> {
                val template = (_owner as MainEditorFragment).globalEditorViewModel.template
                // A missing template and a missing element both end with the same generic error
                // toast and an early return, not an exception.
                if (template == null) {
                    ToastUtil.show(_owner.getString(R.string.error_something_went_wrong))
                    return
                }
                // singleOrNull also yields null when two elements share the id, so a duplicate id
                // is handled like a missing one.
                val element = template.elements.singleOrNull { it.id == elementId }
                if (element == null) {
                    ToastUtil.show(_owner.getString(R.string.error_something_went_wrong))
                    return
                }
                // Types other than photo, text and sticker match no branch and do nothing.
                when (element.type) {
                    "photo" -> {
                        if (_owner.templatePhotoManager.hasPhoto(elementId)) {
                            _owner.navigate(
                                R.id.action_mainEditorFragment_to_filterFragment,
                                FilterFragmentArgs.Builder(elementId).build().toBundle()
                            )
                        } else {
                            // The element is marked selected before the picker opens, so the
                            // selectedCount call below already includes it.
                            _owner.templatePhotoManager.select(elementId)
                            val editor = _owner.view?.findViewById<TemplateEditor>(ViewIds.vEditor)
                            // The picker limit is the editor's photo element count minus the
                            // selected count; for example, 5 photo elements with 2 selected allows
                            // 3. A missing editor view counts as 0 photo elements.
                            _owner.navigate(
                                R.id.action_global_pickerFragment,
                                PickerFragmentArgs.Builder(
                                    (editor?.photoElementCount ?: 0) -
                                            _owner.templatePhotoManager.selectedCount()
                                ).build().toBundle()
                            )
                        }
                    }
                    "text" -> _owner.navigate(
                        R.id.action_mainEditorFragment_to_inputTextFragment,
                        InputTextFragmentArgs.Builder(elementId).build().toBundle()
                    )
                    // stickers open nothing here
                    "sticker" -> { }
                }
            }
            1 -> {
                // hide hover marks and popup panels, show the bottom bar
                (_owner as MainEditorFragment).apply {
                    hideViews(
                        *arrayOf<View>(
                            requireView().findViewById<AppCompatImageView>(ViewIds.vFilterHover),
                            requireView().findViewById<AppCompatImageView>(ViewIds.vBackgroundHover),
                            requireView().findViewById<AppCompatImageView>(ViewIds.vStickerHover)
                        )
                    )
                    // Each popup panel is looked up separately and hidden only if found, through
                    // the safe call.
                    requireView().findViewById<ConstraintLayout>(ViewIds.vFilterPopupPanel)?.let { hidePanel(it) }
                    requireView().findViewById<ConstraintLayout>(ViewIds.vBackgroundPopupPanel)?.let { hidePanel(it) }
                    requireView().findViewById<ConstraintLayout>(ViewIds.vStickerPopupPanel)?.let { hidePanel(it) }
                    showView(requireView().findViewById<View>(ViewIds.vBottomBarPanel))
                }
            }
            2 -> {
                // hide hover marks, popup panels and the bottom bar
                (_owner as MainEditorFragment).apply {
                    hideViews(
                        *arrayOf<View>(
                            requireView().findViewById<AppCompatImageView>(ViewIds.vFilterHover),
                            requireView().findViewById<AppCompatImageView>(ViewIds.vBackgroundHover),
                            requireView().findViewById<AppCompatImageView>(ViewIds.vStickerHover)
                        )
                    )
                    requireView().findViewById<ConstraintLayout>(ViewIds.vFilterPopupPanel)?.let { hidePanel(it) }
                    requireView().findViewById<ConstraintLayout>(ViewIds.vBackgroundPopupPanel)?.let { hidePanel(it) }
                    requireView().findViewById<ConstraintLayout>(ViewIds.vStickerPopupPanel)?.let { hidePanel(it) }
                    // This is the only difference from case 1, which shows the bottom bar
                    // instead.
                    hideViews(requireView().findViewById<View>(ViewIds.vBottomBarPanel))
                }
            }
            else -> throw NullPointerException()
        }
    }
}
