package com.daldario.pribetro.editor

import android.os.Bundle
import com.daldario.pribetro.R
import com.daldario.pribetro.editor.model.GlobalEditorViewModel
import f.a.a.a.y0.l.l0
import k.b.k.h
import k.b.k.p_2

class EditorActivity : h() {

    /**
     * Lazy defers reading the intent to onCreate, because the activity has no intent yet at
     * construction.
     */
    private val pickerLazy = lazy {
        intent.getBooleanExtra("picker", false)
    }

    private val templateIdLazy = lazy {
        intent.getIntExtra("template_id", 0)
    }

    private val globalEditorViewModelLazy: Lazy<GlobalEditorViewModel> =
        lazy { l0.a(this, GlobalEditorViewModel::class, null, null) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_editor)
        if (pickerLazy.value) {
            p_2.a(this, R.id.vNavHost).a(R.id.action_global_pickerFragment, null)
        } else {
            // Without a template_id extra, the default 0 is passed as the selected index.
            globalEditorViewModelLazy.value.setSelectedIndex(templateIdLazy.value)
        }
    }
}
