package app.router

import android.content.Intent

/**
 * Interceptor for Intent jumps
 */
interface Interceptor {

    /**
     * To intercept a forwarding jump Intent
     *
     * @param launcher [Launcher]
     * @param intent Intent to jump
     * @return If jump should continue, then return the target Intent.
     * If jump should be aborted, then simply return *null*.
     */
    fun interceptForward(launcher: Launcher, intent: Intent): Intent?

    /**
     * To intercept a reverse jump Intent
     *
     * @param launcher [Launcher]
     * @param intent Intent to jump
     * @return If jump should continue, then return the target Intent.
     * If jump should be aborted, then simply return *null*.
     */
    fun interceptReverse(launcher: Launcher, intent: Intent): Intent?
}
