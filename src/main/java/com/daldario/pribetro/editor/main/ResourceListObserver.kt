/*
 * Pushes each observed list update into the fragment's adapters: index 0 feeds backgroundAdapter
 * and index 1 feeds filterAdapter. The value is cast unchecked to a list of SelectableResource, so
 * because of type erasure, wrong element types surface only when the adapter reads them.
 */
package com.daldario.pribetro.editor.main

import androidx.lifecycle.Observer
import app.editor.main.SelectableResource

class ResourceListObserver<T>(private val _arityIndex: Int, private val _owner: Any?) : Observer<T> {

    @Suppress("UNCHECKED_CAST")
    override fun onChanged(t: T) {
        when (this._arityIndex) {
            0 -> {
                val backgrounds = t as List<Any?>
                (_owner as MainEditorFragment).backgroundAdapter.items = backgrounds as List<SelectableResource>
            }
            1 -> {
                val filters = t as List<Any?>
                (_owner as MainEditorFragment).filterAdapter.items = filters as List<SelectableResource>
            }
            else -> throw NullPointerException()
        }
    }

}
