/*
 * Shows a standard banner ad, with a static image as fallback, unless the user holds the unlimited
 * privilege. loadAd hides the fallback and reads the pro state through a lazily resolved UserRepo.
 * It then picks a unit id from sourceType on the first load, installs a fresh LoggingListener and
 * requests an ad. The listener shows the fallback on failure and hides it on success. sourceType
 * should be set before loadAd, and destroyAd passes straight through to AdView.destroy.
 */
package com.daldario.pribetro.ad

import timber.log.Timber
import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import com.daldario.pribetro.R
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import kotlinx.coroutines.runBlocking
import app.global.globalContext

class PribetroAdView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {
    private val bannerView = ImageView(context).apply {
        layoutParams = LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
            gravity = Gravity.CENTER
        }
        setImageResource(R.mipmap.pribetro_pro_adv_banner)
        setOnClickListener(AdClickListener(this@PribetroAdView, context))
        visibility = View.GONE
    }
    private val adView = AdView(context).apply {
        layoutParams = LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
            gravity = Gravity.CENTER
        }
        adSize = AdSize.BANNER
    }

    private val editorUnitId get() = globalContext.getString(R.string.ad_unit_id_editor)
    private val pickerUnitId get() = globalContext.getString(R.string.ad_unit_id_picker)
    /**
     * The provider is the lazy initializer, so koin is queried once, on first use.
     */
    private val userRepo by lazy(ViewUserRepoProvider)

    /**
     * Selects the unit id on the first load, prefixes every listener log line, and is what
     * AdClickListener tracks when the fallback banner is clicked.
     */
    var sourceType: String? = null

    // Blocks the calling thread until the pro state has been read.
    private val pro get() = runBlocking { userRepo.checkUnlimitedPrivilege() }

    init {
        addView(bannerView)
        addView(adView)
    }

    fun destroyAd() = adView.destroy()

    fun loadAd() {
        Timber.d("load google native ad, source id is: $sourceType")
        // Clearing the fallback first removes one shown by an earlier failed load before the new
        // request goes out.
        bannerView.visibility = View.GONE
        if (pro) {
            visibility = View.GONE
            return
        }
        visibility = View.VISIBLE

        // Only "ad:editor" and "ad:album" set a unit id. Any other value, including null, leaves
        // adUnitId as it was. The ad SDK takes a view's unit id once, so a later load keeps it.
        if (adView.adUnitId == null) when (sourceType) {
            "ad:editor" -> {
                adView.adUnitId = editorUnitId
            }
            "ad:album" -> {
                adView.adUnitId = pickerUnitId
            }
        }

        // Replaces the listener set by any earlier load, so each callback reaches only the newest
        // listener.
        adView.adListener = LoggingListener()

        adView.loadAd(AdRequest.Builder().build())
    }

    /**
     * This method only hides the view and never makes it visible again.
     */
    fun hideIfPro() {
        if (pro) {
            visibility = View.GONE
        }
    }

    inner class LoggingListener : AdListener() {
        override fun onAdClicked() {
            // When sourceType is null, string concatenation logs "null-onAdClicked".
            Timber.d(sourceType + "-onAdClicked")
        }

        override fun onAdClosed() {
            Timber.d(sourceType + "-onAdClosed")
        }

        override fun onAdFailedToLoad(error: LoadAdError?) {
            Timber.d(sourceType + "-onAdFailedToLoad")
            bannerView.visibility = View.VISIBLE
        }

        override fun onAdImpression() {
            Timber.d(sourceType + "-onAdImpression")
        }

        override fun onAdLeftApplication() {
            Timber.d(sourceType + "-onAdLeftApplication")
        }

        override fun onAdLoaded() {
            Timber.d(sourceType + "-onAdLoaded")
            bannerView.visibility = View.GONE
        }

        override fun onAdOpened() {
            Timber.d(sourceType + "-onAdOpened")
        }
    }
}
