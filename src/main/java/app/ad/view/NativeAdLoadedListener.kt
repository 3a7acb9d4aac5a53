/*
 * Shows the given template view and binds each loaded unified native ad into it.
 */
package app.ad.view

import android.view.View
import com.daldario.pribetro.ad.NativeAdTemplateView
import com.google.android.gms.ads.formats.UnifiedNativeAd

class NativeAdLoadedListener(private val adView: NativeAdTemplateView) :
        UnifiedNativeAd.OnUnifiedNativeAdLoadedListener {
    override fun onUnifiedNativeAdLoaded(unifiedNativeAd: UnifiedNativeAd) {
        // Visibility is set before setNativeAd binds the ad.
        adView.visibility = View.VISIBLE
        adView.setNativeAd(unifiedNativeAd)
    }
}
