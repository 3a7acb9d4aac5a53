package com.daldario.pribetro.editor.filter

import android.os.Bundle

/**
 * FilterFragment's navigation arguments, as the Safe Args plugin writes them: the photo element to
 * adjust.
 */
class FilterFragmentArgs(val elementId: String) {
    fun toBundle() = Bundle().apply { putString("elementId", elementId) }

    class Builder(private val elementId: String) {
        fun build() = FilterFragmentArgs(elementId)
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle) = FilterFragmentArgs(
            bundle.getString("elementId") ?: throw IllegalArgumentException("Required argument \"elementId\" is missing")
        )
    }
}
