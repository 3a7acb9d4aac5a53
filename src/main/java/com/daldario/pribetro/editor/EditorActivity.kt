/*
 * Hosts the editor navigation graph. At creation it reads the launching intent and either opens
 * the picker screen or sets the shared editor view model's selected index.
 */
package com.daldario.pribetro.editor

import android.os.Bundle
import com.daldario.pribetro.R
import androidx.appcompat.app.AppCompatActivity
import androidx.navigation.Navigation
import app.editor.model.EditorViewModel
import org.koin.androidx.viewmodel.ext.android.getViewModel

class EditorActivity : AppCompatActivity() {

    private val pickerLazy = lazy {
        intent.getBooleanExtra("picker", false)
    }

    /**
     * Falls back to 0 when the intent has no template_id, so selectedIndex becomes 0.
     */
    private val templateIdLazy = lazy {
        intent.getIntExtra("template_id", 0)
    }

    /**
     * Koin resolves this only on first access, which happens only in the non-picker branch.
     */
    private val globalEditorViewModelLazy: Lazy<EditorViewModel> =
        lazy { getViewModel<EditorViewModel>() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_editor)
        // setContentView must run first, because vNavHost exists only in the inflated layout.
        if (pickerLazy.value) {
            Navigation.findNavController(this, R.id.vNavHost).navigate(R.id.action_global_pickerFragment, null)
        } else {
            globalEditorViewModelLazy.value.selectedIndex = templateIdLazy.value
        }
    }
}
