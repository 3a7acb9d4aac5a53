package com.daldario.pribetro.editor.main

import app.editor.main.ClickSelectableBackgroundRef
import app.editor.main.ClickSelectableFilterRef
import app.editor.main.SelectableResourceAdapter

/**
 * Each invoke builds a new adapter, 0 for backgrounds and 1 for filters, with clicks routed to the
 * fragment. Other indices throw.
 */
class LazyAdapterFactory(private val _arityIndex: Int, private val _owner: Any?) : () -> Any? {

    override fun invoke(): Any? {
        when (this._arityIndex) {
            0 -> {
                return SelectableResourceAdapter(ClickSelectableBackgroundRef(_owner as MainEditorFragment))
            }
            1 -> {
                return SelectableResourceAdapter(ClickSelectableFilterRef(_owner as MainEditorFragment))
            }
            else -> throw NullPointerException()
        }
    }

}
