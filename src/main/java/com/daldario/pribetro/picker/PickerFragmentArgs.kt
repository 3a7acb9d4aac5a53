package com.daldario.pribetro.picker

import android.os.Bundle

/**
 * PickerFragment's navigation arguments, as the Safe Args plugin writes them: how many photos may be
 * picked.
 */
class PickerFragmentArgs(val maxSelection: Int) {
    fun toBundle() = Bundle().apply { putInt("maxSelection", maxSelection) }

    class Builder(private val maxSelection: Int) {
        fun build() = PickerFragmentArgs(maxSelection)
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): PickerFragmentArgs {
            require(bundle.containsKey("maxSelection")) { "Required argument \"maxSelection\" is missing" }
            return PickerFragmentArgs(bundle.getInt("maxSelection"))
        }
    }
}
