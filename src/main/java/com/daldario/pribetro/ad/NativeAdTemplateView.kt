/*
 * Displays one unified native ad in a compact layout that is inflated into this LinearLayout.
 * setNativeAd fills in the headline, body, call to action, icon and a tertiary line that shows the
 * store or the advertiser. It registers those views as the asset views of the UnifiedNativeAdView
 * and hands the ad to that view last. The ad is kept so that destroyNativeAd can release it once
 * the owner is finished with it.
 */
package com.daldario.pribetro.ad

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.daldario.pribetro.R
import com.google.android.gms.ads.formats.UnifiedNativeAd
import com.google.android.gms.ads.formats.UnifiedNativeAdView

class NativeAdTemplateView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {
    /**
     * Holds the ad most recently passed to setNativeAd. It is null until then, so destroyNativeAd
     * does nothing before an ad arrives.
     */
    private var nativeAd: UnifiedNativeAd? = null

    init {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Inflating with this view as the root attaches the template's children directly to this
        // layout, which is why every findViewById below finds them.
        inflater.inflate(R.layout.gnt_small_template_view, this)
    }

    fun destroyNativeAd() {
        // Only the last ad that was set is released here. Ads replaced by later setNativeAd calls
        // are not destroyed by this method.
        nativeAd?.destroy()
    }

    fun setNativeAd(nativeAd: UnifiedNativeAd) {
        this.nativeAd = nativeAd
        val store = nativeAd.store
        val advertiser = nativeAd.advertiser
        val headline = nativeAd.headline
        val body = nativeAd.body
        val cta = nativeAd.callToAction
        val icon = nativeAd.icon
        var primaryText: String

        // The asset views are registered before the final setNativeAd call on the ad view, so they
        // are already known when the ad is attached.
        findViewById<UnifiedNativeAdView>(R.id.vNativeAd)
            .callToActionView = findViewById(R.id.vCtaParent)
        findViewById<UnifiedNativeAdView>(R.id.vNativeAd)
            .headlineView = findViewById(R.id.vPrimaryParent)

        // The tertiary line shows the store or the advertiser; the advertiser wins when both are present.
        when {
            // Example: store "X" with no advertiser registers vTertiary as the store view and
            // shows "X". The body's line count is not changed in this case.
            store.isNullOrEmpty().not() && advertiser.isNullOrEmpty() -> {
                findViewById<UnifiedNativeAdView>(R.id.vNativeAd)
                    .storeView = findViewById(R.id.vTertiary)
                findViewById<LinearLayout>(R.id.vTertiaryParent).visibility = View.VISIBLE
                primaryText = store
            }

            // Advertiser only: vTertiary becomes the advertiser view, and the body is limited to
            // one line while the tertiary row is visible.
            advertiser.isNullOrEmpty().not() && store.isNullOrEmpty() -> {
                findViewById<UnifiedNativeAdView>(R.id.vNativeAd)
                    .advertiserView = findViewById(R.id.vTertiary)
                findViewById<LinearLayout>(R.id.vTertiaryParent).visibility = View.VISIBLE
                findViewById<TextView>(R.id.vSecondary).setLines(1)
                primaryText = advertiser
            }

            // Both present: the store is neither shown nor registered as an asset view.
            advertiser.isNullOrEmpty().not() && store.isNullOrEmpty().not() -> {
                findViewById<UnifiedNativeAdView>(R.id.vNativeAd)
                    .advertiserView = findViewById(R.id.vTertiary)
                findViewById<LinearLayout>(R.id.vTertiaryParent).visibility = View.VISIBLE
                findViewById<TextView>(R.id.vSecondary).setLines(1)
                primaryText = advertiser
            }

            else -> {
                // Neither present: the tertiary row is removed and the body may use three lines.
                // vTertiary still receives the empty text below.
                findViewById<LinearLayout>(R.id.vTertiaryParent).visibility = View.GONE
                findViewById<TextView>(R.id.vSecondary).setLines(3)
                primaryText = ""
            }
        }

        // vPrimary sits inside vPrimaryParent, which is the view registered above as the headline
        // view.
        findViewById<TextView>(R.id.vPrimary).setText(headline)
        findViewById<TextView>(R.id.vTertiary).setText(primaryText)
        findViewById<Button>(R.id.vCallToAction).setText(cta)
        findViewById<TextView>(R.id.vSecondary).setText(body)
        // The body line is made visible even when the ad has no body text.
        findViewById<TextView>(R.id.vSecondary).visibility = View.VISIBLE
        findViewById<UnifiedNativeAdView>(R.id.vNativeAd)
            .bodyView = findViewById<TextView>(R.id.vSecondary)

        // Without an icon the image view is GONE, so the layout closes around it. The icon view is
        // never registered with the ad view.
        if (icon != null) {
            findViewById<ImageView>(R.id.vIcon).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.vIcon).setImageDrawable(
                icon.drawable
            )
        } else {
            findViewById<ImageView>(R.id.vIcon).visibility = View.GONE
        }

        // Called last so that the ad view receives the ad only after every asset view and text is
        // in place.
        findViewById<UnifiedNativeAdView>(R.id.vNativeAd).setNativeAd(nativeAd)
    }
}
