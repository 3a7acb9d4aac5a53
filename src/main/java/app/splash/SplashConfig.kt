package app.splash

import android.app.Activity

object SplashConfig {

    interface SplashCallback

    /**
     * ms
     */
    var timeoutMillis = 5 * 60 * 1000

    /**
     * When set, the splash screen may be skipped on return from the background.
     */
    var callback: SplashCallback? = null
        /**
         * Only setSkipCallback can assign it, and it is never cleared.
         */
        private set

    val ignoredActivities = mutableSetOf<Class<out Activity>>()

    val passThroughActivities = mutableSetOf<Class<out Activity>>()

    fun setSkipCallback(skipCallback: SplashCallback) {
        callback = skipCallback
    }
}
