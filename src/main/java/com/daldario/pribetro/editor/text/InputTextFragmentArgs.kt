package com.daldario.pribetro.editor.text

import android.os.Bundle

/**
 * InputTextFragment's navigation arguments, as the Safe Args plugin writes them: the text element
 * to edit, or null for a new one.
 */
class InputTextFragmentArgs(val itemId: String?) {
    fun toBundle() = Bundle().apply { putString("itemId", itemId) }

    class Builder(private val itemId: String?) {
        fun build() = InputTextFragmentArgs(itemId)
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle) = InputTextFragmentArgs(bundle.getString("itemId"))
    }
}
