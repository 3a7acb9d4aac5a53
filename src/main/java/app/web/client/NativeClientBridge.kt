/*
 * Exposes app, device, locale and user details to page JavaScript as butterNativeClient. Every
 * getter returns null unless access is allowed, and debug builds always allow it.
 */
package app.web.client

import android.webkit.JavascriptInterface
import app.debug.DebugInfo
import app.util.RequestHeaders

class NativeClientBridge : JsBridge()
{
    /**
     * Starts false, so the getters reveal nothing until setAccessAllowed(true) is called.
     */
    private var accessAllowed = false

    override val instanceName: String = "butterNativeClient"

    /**
     * Synchronized so that JavascriptInterface calls, which the WebView runs on its own background
     * thread, see the flag that setAccessAllowed wrote.
     */
    @Synchronized fun isAccessAllowed() = if (DebugInfo.debug) true else accessAllowed

    @Synchronized fun setAccessAllowed(accessAllowed: Boolean)
    {
        this.accessAllowed = accessAllowed
    }

    @JavascriptInterface fun getApplicationId() = if (isAccessAllowed()) RequestHeaders.packageName else null

    @JavascriptInterface fun getVersion() = if (isAccessAllowed()) RequestHeaders.versionName else null

    @JavascriptInterface fun getBrand() = if (isAccessAllowed()) RequestHeaders.brand else null

    @JavascriptInterface fun getProduct() = if (isAccessAllowed()) RequestHeaders.product else null

    @JavascriptInterface fun getModel() = if (isAccessAllowed()) RequestHeaders.model else null

    @JavascriptInterface fun getDevice() = if (isAccessAllowed()) RequestHeaders.deviceDescription else null

    @JavascriptInterface fun getOs() = if (isAccessAllowed()) "Android" else null

    @JavascriptInterface fun getTimeZone() = if (isAccessAllowed()) RequestHeaders.timeZone else null

    @JavascriptInterface fun getResolution() = if (isAccessAllowed()) RequestHeaders.resolution else null

    @JavascriptInterface fun getChannel() = if (isAccessAllowed()) RequestHeaders.channel else null

    /**
     * For a US English locale this returns en-US, while getcountry returns US and getLanguage
     * returns en.
     */
    @JavascriptInterface fun getLocale() = if (isAccessAllowed()) RequestHeaders.locale.toLanguageTag() else null

    @JavascriptInterface fun getcountry() = if (isAccessAllowed()) RequestHeaders.locale.country else null

    @JavascriptInterface fun getLanguage() = if (isAccessAllowed()) RequestHeaders.locale.language else null

    @JavascriptInterface fun getAccessToken() = if (isAccessAllowed()) RequestHeaders.accessToken else null

    /**
     * Also null when RequestHeaders has no user info.
     */
    @JavascriptInterface fun getUid() = if (isAccessAllowed()) RequestHeaders.userInfo?.uid else null

    @JavascriptInterface fun getDebugToken() = if (isAccessAllowed()) RequestHeaders.debugToken else null
}
