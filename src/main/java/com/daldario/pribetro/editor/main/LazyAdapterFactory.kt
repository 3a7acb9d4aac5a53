/*
 * Builds a new SelectableResourceAdapter for the MainEditorFragment owner on every call: index 0
 * wraps a SelectBackgroundRef, index 1 a SelectFilterRef, and any other index throws
 * NullPointerException.
 */
package com.daldario.pribetro.editor.main

import app.editor.main.SelectBackgroundRef
import app.editor.main.SelectFilterRef
import app.editor.main.SelectableResourceAdapter

class LazyAdapterFactory(private val _arityIndex: Int, private val _owner: Any?) : () -> Any? {

    override fun invoke(): Any? {
        when (this._arityIndex) {
            0 -> {
                return SelectableResourceAdapter(SelectBackgroundRef(_owner as MainEditorFragment))
            }
            1 -> {
                return SelectableResourceAdapter(SelectFilterRef(_owner as MainEditorFragment))
            }
            else -> throw NullPointerException()
        }
    }

}
