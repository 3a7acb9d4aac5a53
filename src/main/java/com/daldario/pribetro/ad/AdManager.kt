/*
 * A singleton that inflates banner ads from ViewStubs, skips or hides them for users with
 * unlimited privilege, and destroys ad views. The privilege check runs again on every call and
 * blocks the calling thread until UserRepo answers.
 */
package com.daldario.pribetro.ad

import android.view.View
import android.view.ViewStub
import com.daldario.pribetro.user.UserRepo
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import app.global.koin
import kotlinx.coroutines.runBlocking
import timber.log.Timber

object AdManager {

    /**
     * Resolved from Koin on first use, not when the object is created.
     */
    private val userRepo: UserRepo by lazy {
        koin.get()
    }

    var adsEnabled: Boolean = false

    fun isVip(): Boolean {
        // runBlocking waits for the suspend check on the current thread.
        return runBlocking {
            userRepo.checkUnlimitedPrivilege()
        }
    }

    fun hideAd(adView: View?) {
        // A null view, or a user without the privilege, leaves the view unchanged.
        if (adView != null && isVip()) {
            adView.visibility = View.GONE
        }
    }

    fun recycleAd(adView: View?) {
        // Any other view type is ignored.
        when (adView) {
            is AdView -> {
                adView.destroy()
            }

            is NativeAdTemplateView -> {
                adView.destroyNativeAd()
            }
        }
    }

    fun createAdRequest(): AdRequest {
        return AdRequest.Builder()
            .build()
    }

    fun inflateAd(adViewStub: ViewStub, layoutId: Int, tag: String) {
        // Returning here leaves the stub uninflated, so no ad view is created at all.
        if (isVip()) {
            return
        }
        adViewStub.layoutResource = layoutId
        val adView = adViewStub.inflate()
        // Only an AdView gets a listener and a load request. Any other inflated view is left as
        // inflated.
        when (adView) {
            is AdView -> {
                adView.adListener = LoggingListener(tag)
                adView.loadAd(createAdRequest())
            }

            else -> return
        }
    }

    /**
     * Logs every ad callback, prefixed with the tag given to inflateAd, so each placement can be
     * told apart in the log.
     */
    class LoggingListener(val name: String) : AdListener() {
        override fun onAdLoaded() {
            Timber.d("$name-onAdLoaded")
        }

        override fun onAdClosed() {
            Timber.d("$name-onAdClosed")
        }

        override fun onAdFailedToLoad(errorCode: Int) {
            Timber.d("$name-onAdFailedToLoad,error code is $errorCode")
        }

        override fun onAdOpened() {
            Timber.d("$name-onAdOpened")
        }

        override fun onAdLeftApplication() {
            Timber.d("$name-onAdLeftApplication")
        }

        override fun onAdClicked() {
            Timber.d("$name-onAdClicked")
        }

        override fun onAdImpression() {
            Timber.d("$name-onAdImpression")
        }
    }
}
