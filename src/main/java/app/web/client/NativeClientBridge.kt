package app.web.client

import android.webkit.JavascriptInterface
import app.debug.DebugInfo
import app.util.RequestContext

class NativeClientBridge : JsBridge()
{
    /**
     * Starts false, so every getter returns null until access is granted.
     */
    private var accessAllowed = false

    override val instanceName: String = "butterNativeClient"

    /**
     * The debug flag grants access regardless of accessAllowed. Synchronized because JavaScript
     * calls arrive on a WebView background thread while the setter may run elsewhere.
     */
    @Synchronized fun isAccessAllowed() = if (DebugInfo.debug) true else accessAllowed

    @Synchronized fun setAccessAllowed(accessAllowed: Boolean)
    {
        this.accessAllowed = accessAllowed
    }

    /**
     * Every getter returns null when access is denied, so page scripts must handle null.
     */
    @JavascriptInterface fun getApplicationId() = if (isAccessAllowed()) RequestContext.getPackageName2() else null

    @JavascriptInterface fun getVersion() = if (isAccessAllowed()) RequestContext.getVersionName() else null

    @JavascriptInterface fun getBrand() = if (isAccessAllowed()) RequestContext.getBrand() else null

    @JavascriptInterface fun getProduct() = if (isAccessAllowed()) RequestContext.getProduct() else null

    @JavascriptInterface fun getModel() = if (isAccessAllowed()) RequestContext.getModel() else null

    @JavascriptInterface fun getDevice() = if (isAccessAllowed()) RequestContext.getDeviceDescription() else null

    @JavascriptInterface fun getOs() = if (isAccessAllowed()) "Android" else null

    @JavascriptInterface fun getTimeZone() = if (isAccessAllowed()) RequestContext.getTimeZone() else null

    @JavascriptInterface fun getResolution() = if (isAccessAllowed()) RequestContext.getResolution() else null

    @JavascriptInterface fun getChannel() = if (isAccessAllowed()) RequestContext.getChannel() else null

    @JavascriptInterface fun getLocale() = if (isAccessAllowed()) RequestContext.locale.toLanguageTag() else null

    @JavascriptInterface fun getcountry() = if (isAccessAllowed()) RequestContext.locale.country else null

    @JavascriptInterface fun getLanguage() = if (isAccessAllowed()) RequestContext.locale.language else null

    @JavascriptInterface fun getAccessToken() = if (isAccessAllowed()) RequestContext.getAccessToken() else null

    /**
     * Also null when no user info is present.
     */
    @JavascriptInterface fun getUid() = if (isAccessAllowed()) RequestContext.getUserInfo()?.uid else null

    @JavascriptInterface fun getDebugToken() = if (isAccessAllowed()) RequestContext.getDebugToken() else null
}
