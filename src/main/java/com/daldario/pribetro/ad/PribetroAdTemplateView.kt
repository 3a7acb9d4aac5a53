/*
 * Shows a native ad in a template layout, with a static banner image as fallback, unless the user
 * holds the unlimited privilege. loadAd reads the pro state through a lazily resolved UserRepo,
 * then starts an AdLoader. The loader's native-ad callback reveals and fills the template, while
 * LoggingListener shows the fallback banner on failure and hides it on load. The banner and the
 * template are siblings in this FrameLayout, and the template is added last, so it draws on top
 * when both are visible.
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
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import kotlinx.coroutines.runBlocking
import app.global.globalContext

class PribetroAdTemplateView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {
    private val bannerView = ImageView(context).apply {
        layoutParams = LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
            gravity = Gravity.CENTER
        }
        setImageResource(R.mipmap.pribetro_pro_adv_banner)
        setOnClickListener(AdSaveClickListener(this@PribetroAdTemplateView, context))
        visibility = View.GONE
    }
    private val nativeAdView = NativeAdTemplateView(context).apply {
        layoutParams = LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    private val adUnitId get() = globalContext.getString(R.string.ad_unit_id_save)
    /**
     * lazy takes the provider object as its initializer, so koin is queried only once, on the
     * first read of userRepo.
     */
    private val userRepo by lazy(TemplateUserRepoProvider)

    // Blocks the calling thread until the pro state has been read.
    private val pro get() = runBlocking { userRepo.checkUnlimitedPrivilege() }

    init {
        addView(bannerView)
        addView(nativeAdView)
    }

    fun loadAd() {
        if (pro) {
            visibility = View.GONE
            return
        }

        visibility = View.VISIBLE
        // The template stays hidden until an ad arrives, so a failed load leaves only the fallback
        // banner showing.
        nativeAdView.visibility = View.GONE
        // The template layout must contain a view with id vNoAds, or this call throws; the
        // listener is set again on every load.
        nativeAdView.findViewById<View>(R.id.vNoAds).setOnClickListener(NoAdsClickListener)

        // Each call builds a new loader and request; adUnitId re-reads the string resource on
        // every access.
        val builder = AdLoader.Builder(context, adUnitId)
        val adLoader = builder.withAdListener(LoggingListener()).forUnifiedNativeAd {
            nativeAdView.visibility = View.VISIBLE
            Timber.d("forUnifiedNativeAd")
            nativeAdView.setNativeAd(it)
        }.build()
        adLoader.loadAd(AdRequest.Builder().build())
    }

    /**
     * This method only ever hides the view: when pro is false it leaves visibility as it is, so a
     * view hidden earlier stays hidden.
     */
    fun hideIfPro() {
        if (pro) {
            visibility = View.GONE
        }
    }

    inner class LoggingListener : AdListener() {
        override fun onAdClicked() {
            Timber.d("ad:save-onAdClicked")
        }

        override fun onAdClosed() {
            Timber.d("ad:save-onAdClosed")
        }

        override fun onAdFailedToLoad(error: LoadAdError?) {
            Timber.d("ad:save-onAdFailedToLoad, " + error)
            bannerView.visibility = View.VISIBLE
        }

        override fun onAdImpression() {
            Timber.d("ad:save-onAdImpression")
        }

        override fun onAdLeftApplication() {
            Timber.d("ad:save-onAdLeftApplication")
        }

        override fun onAdLoaded() {
            Timber.d("ad:save-onAdLoaded")
            bannerView.visibility = View.GONE
        }

        override fun onAdOpened() {
            Timber.d("ad:save-onAdOpened")
        }
    }
}
