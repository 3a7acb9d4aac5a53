package util.tracking

import com.crashlytics.android.answers.CustomEvent
import timber.log.Timber

/** Runs a reporting call; a failure in reporting is logged and never reaches the caller. */
fun runTracking(block: () -> Unit) {
    try {
        block()
    } catch (e: Exception) {
        Timber.w(e, "tracking failed")
    }
}

/** An Answers event with the given attributes. */
fun customEvent(name: String, vararg attributes: Pair<String, String>): CustomEvent =
    CustomEvent(name).apply { attributes.forEach { putCustomAttribute(it.first, it.second) } }
