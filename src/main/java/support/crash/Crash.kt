package support.crash

import app.analytics.CrashlyticsReporter
import com.crashlytics.android.Crashlytics

/** Hands the Crashlytics instance to the block, when crash reporting runs. */
fun crashlytics(block: (Crashlytics) -> Unit) = CrashlyticsReporter(block).invoke()
