/*
 * Lets page JavaScript send named events, as butterNativeEventTracker, to CrumbTracker.trackJson
 * with a JSON payload string.
 */
package app.web.client

import android.webkit.JavascriptInterface
import app.crumb.tracker.CrumbTracker
import timber.log.Timber

class EventTrackerBridge : JsBridge() {
    override val instanceName: String = "butterNativeEventTracker"

    @JavascriptInterface fun put(eventName: String?, payloadString: String?) {
        Timber.v("eventName = $eventName and payloadString = $payloadString")

        // A call that lacks either the name or the payload is dropped without any message.
        if (eventName.isNullOrEmpty()) return
        if (payloadString.isNullOrEmpty()) return

        CrumbTracker.trackJson(eventName, payloadString)
    }
}
