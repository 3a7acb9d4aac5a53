/*
 * Settings screen host that inflates the settings layout, which contains a navigation host.
 */
package com.daldario.pribetro.settings

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.daldario.pribetro.R
import androidx.navigation.Navigation

class SettingsActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)
        // Right after the layout is set, asks the controller in vNavHost to move up one
        // destination.
        Navigation.findNavController(this, R.id.vNavHost).navigateUp()
    }
}
