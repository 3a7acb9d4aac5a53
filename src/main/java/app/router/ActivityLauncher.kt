/*
 * Launches through the wrapped Activity, so startForResult results arrive in that Activity's
 * onActivityResult.
 */
package app.router

import android.app.Activity
import android.content.Intent

/**
 * Activity Launcher
 */
class ActivityLauncher(private val activity: Activity) : Launcher(activity) {

    override fun start(intent: Intent) {
        activity.startActivity(intent)
    }

    override fun startForResult(intent: Intent, requestCode: Int) {
        activity.startActivityForResult(intent, requestCode)
    }
}
