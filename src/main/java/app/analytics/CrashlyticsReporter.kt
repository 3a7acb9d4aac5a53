/*
 * Runs the given callback on the Crashlytics instance, skipping it when none exists.
 */
package app.analytics

import com.crashlytics.android.Crashlytics

class CrashlyticsReporter(private val callback: (Crashlytics) -> Unit) : () -> Unit {
    override fun invoke() {
        Crashlytics.getInstance()?.apply { callback(this) }
    }
}
