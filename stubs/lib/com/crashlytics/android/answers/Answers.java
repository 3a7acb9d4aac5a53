// Stand-in for Answers, the event reporting service: events go to Timber's log.
package com.crashlytics.android.answers;

import io.fabric.sdk.android.Fabric;
import io.fabric.sdk.android.Kit;
import timber.log.Timber;

public class Answers extends Kit {

    /** The instance that Fabric was started with, or null. */
    public static Answers getInstance() {
        return Fabric.getKit(Answers.class);
    }

    public void logCustom(CustomEvent event) {
        Timber.i("event %s %s", event.getName(), event.getAttributes());
    }
}
