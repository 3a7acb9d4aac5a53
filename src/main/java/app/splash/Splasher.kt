/*
 * Relaunches the splash activity when the app returns to the foreground after being away longer
 * than SplashConfig.timeoutMillis. It counts started activities that are not ignored. A stop that
 * brings the count to zero stamps lastTimestamp. A start that brings the count to one compares the
 * elapsed gap with the timeout. install must run first, because it sets the lateinit splashClass
 * and application.
 */
package app.splash

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Bundle
import android.util.Log
import app.account.UserRepoLoader
import kotlinx.coroutines.runBlocking

internal object Splasher : Application.ActivityLifecycleCallbacks {

    private var lastTimestamp: Long = 0

    private var activityCount: Int = 0

    private lateinit var splashClass: Class<out Activity>

    private fun isIgnored(activity: Activity): Boolean =
        SplashConfig.ignoredActivities.any { clazz ->
            clazz.isInstance(activity)
        }

    private lateinit var application: Application

    private var watching = true

    internal fun install(splashActivity: Activity) {
        // Only the first call registers the callback; later calls return without touching the
        // counters.
        if (::application.isInitialized) {
            return
        }
        lastTimestamp = System.currentTimeMillis()
        splashClass = splashActivity.javaClass
        application = splashActivity.application
        application.registerActivityLifecycleCallbacks(this)
        // Counts the installing activity as one started activity.
        activityCount++
    }

    override fun onActivityStarted(activity: Activity?) {
        Log.i("Splasher", "onActivityStarted : class is ${activity?.javaClass?.simpleName}")
        if (activity == null) {
            return
        }
        if (isIgnored(activity)) {
            Log.i("Splasher", "it is ignored,ref = $activityCount")
            return
        }
        // Computed only when a skip callback is set; runBlocking holds the calling thread until
        // UserRepoLoader returns.
        val skip = SplashConfig.callback?.let {
            runBlocking { UserRepoLoader()(this) == true } && lastTimestamp > 0
        } ?: false
        activityCount++
        Log.i("Splasher", activityCount.toString())
        val timestamp = System.currentTimeMillis()
        // With the default 300000 ms, leaving at t=0 and returning at t=360000 exceeds the limit
        // with a count of one, so a splash may launch; returning at t=240000 does not.
        if (timestamp - lastTimestamp > SplashConfig.timeoutMillis && activityCount == 1) {
            val passThrough =
                SplashConfig.passThroughActivities.any { clazz ->
                    clazz.isInstance(activity)
                } || splashClass.isInstance(activity)
            // Pass-through wins over skip, and skip wins over a stopped watch; the splash starts
            // only when all three are false.
            if (passThrough) {
                Log.i(
                    "Splasher",
                    "time is ok but this activity(" +
                            "${activity.localClassName}) is pass through: current time is $timestamp, " +
                            "last time is $lastTimestamp"
                )
            } else if (skip) {
                Log.i("Splasher", "time is ok but skip: current time is $timestamp, last time is $lastTimestamp")
            } else if (!watching) {
                Log.i("Splasher", "time is ok but watching is false: current time is $timestamp, last time is $lastTimestamp")
            } else {
                Log.i("Splasher", "start splash activity : current time is $timestamp, last time is $lastTimestamp")
                val intent = Intent(application, splashClass)
                // Needed because the start comes from the Application context, not from an
                // Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                intent.putExtra("interrupting", true)
                application.startActivity(intent)
            }
        }
        // Refreshed on every counted start, so moves between activities never build up a gap.
        lastTimestamp = timestamp
    }

    override fun onActivityResumed(activity: Activity?) {
    }

    override fun onActivityPaused(activity: Activity?) {
    }

    override fun onActivityStopped(activity: Activity?) {
        Log.i("Splasher", "onActivityStopped : class is ${activity?.javaClass?.simpleName}")
        // Ignored activities are skipped here as in onActivityStarted, which keeps the count
        // balanced.
        if (activity == null || isIgnored(activity)) {
            return
        }
        activityCount--
        Log.i("Splasher", activityCount.toString())
        if (activityCount <= 0) {
            Log.i("Splasher", "app leave")
            lastTimestamp = System.currentTimeMillis()
        }
    }

    override fun onActivityCreated(activity: Activity?, savedInstanceState: Bundle?) {
    }

    override fun onActivitySaveInstanceState(activity: Activity?, outState: Bundle?) {
    }

    override fun onActivityDestroyed(activity: Activity?) {
    }

    fun stopWatching() {
        Log.i("Splasher", "stopWatchingInternal")
        watching = false
    }

    fun startWatching() {
        Log.i("Splasher", "startWatching")
        // Resetting lastTimestamp makes the timeout count from this call.
        watching = true
        lastTimestamp = System.currentTimeMillis()
    }

}
