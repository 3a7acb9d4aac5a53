/*
 * Runs the given callback on the Answers instance, skipping it when none exists.
 */
package app.analytics

import com.crashlytics.android.answers.Answers

class AnswersReporter(private val callback: (Answers) -> Unit) : () -> Unit {
    override fun invoke() {
        Answers.getInstance()?.apply { callback(this) }
    }
}
