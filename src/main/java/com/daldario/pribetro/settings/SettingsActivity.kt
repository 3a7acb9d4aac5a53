package com.daldario.pribetro.settings

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.daldario.pribetro.R
import k.b.k.p_2

class SettingsActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set first so that R.id.vNavHost exists for the lookup below.
        setContentView(R.layout.activity_settings)
        p_2.a(this, R.id.vNavHost).d()
    }
}
