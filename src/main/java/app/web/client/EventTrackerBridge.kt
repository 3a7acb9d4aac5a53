package app.web.client

import android.webkit.JavascriptInterface
import app.crumb.tracker.CrumbTracker
import r.a.a.d

class EventTrackerBridge : JsBridge() {
    override val instanceName: String = "butterNativeEventTracker"

    @JavascriptInterface fun put(eventName: String?, payloadString: String?) {
        d.c("eventName = $eventName and payloadString = $payloadString")

        // Events missing a name or payload are dropped silently; both must be non-empty to reach
        // the tracker.
        if (eventName.isNullOrEmpty()) return
        if (payloadString.isNullOrEmpty()) return

        CrumbTracker.trackJson(eventName, payloadString)
    }
}
