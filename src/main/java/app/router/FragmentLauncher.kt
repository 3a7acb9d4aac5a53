/*
 * Launches through a Fragment so results return to it. Construction throws IllegalStateException
 * when the fragment has no activity, since that activity becomes the base context.
 */
package app.router

import android.content.Intent
import androidx.fragment.app.Fragment

/**
 * Fragment Launcher
 */
class FragmentLauncher(private val fragment: Fragment) : Launcher(
    fragment.activity ?: error("The activity of ${fragment::class.java.simpleName} is null.")
) {

    override fun start(intent: Intent) {
        fragment.startActivity(intent)
    }

    override fun startForResult(intent: Intent, requestCode: Int) {
        fragment.startActivityForResult(intent, requestCode)
    }
}
