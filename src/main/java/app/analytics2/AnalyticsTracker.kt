/*
 * Sends each named event to two trackers: CrumbTracker receives the module pair and then the
 * caller's pairs, while AnswersReporter gets a LogEventAction, which logs the same pairs as one
 * custom event when it is given an Answers instance.
 */
package app.analytics2

import app.analytics.AnswersReporter
import app.crumb.tracker.CrumbTracker

import com.crashlytics.android.answers.Answers

import util.tracking.customEvent
import util.tracking.runTracking

open class AnalyticsTracker {
    /**
     * Only CrumbTracker gets this pair; the Answers event carries just the caller's pairs.
     */
    private val defaultPayload = Pair("moduleName", "nichi日常")

    /**
     * 确保调用本方法，答案埋点和crumb埋点都添加了
     */
    fun logEvent(eventName: String, vararg params: Pair<String, String>) {
        CrumbTracker.track(eventName, defaultPayload, *params)
        runTracking(AnswersReporter(LogEventAction(eventName, params)))
    }

    class LogEventAction(private val eventName: String, private val params: Array<out Pair<String, String>>) : (Answers) -> Unit {
        override fun invoke(answers: Answers) {
            answers.logCustom(customEvent(eventName, *params))
        }
    }

}
