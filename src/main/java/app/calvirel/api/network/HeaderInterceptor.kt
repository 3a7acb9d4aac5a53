/*
 * Adds device, locale, user and app headers to each outgoing OkHttp request, then passes it on
 * down the chain. Device strings are URL-encoded once when the interceptor is built. Locale,
 * screen metrics, authorization and time zone are read fresh on every request from Calvirel's
 * shared settings.
 */
package app.calvirel.api.network

import android.content.res.Resources
import android.os.Build
import app.calvirel.api.Calvirel
import app.channel.ChannelHolder
import okhttp3.Interceptor
import okhttp3.Response
import java.net.URLEncoder
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class HeaderInterceptor : Interceptor {
    /**
     * Build values are URL-encoded as UTF-8 so spaces and non-ASCII characters stay valid in
     * headers; a space becomes '+'.
     */
    private val deviceInfo: String =
        URLEncoder.encode("${Build.BRAND} ${Build.MODEL} ${Build.PRODUCT}", "utf-8")

    private val brand: String =
        URLEncoder.encode(Build.BRAND, "utf-8")

    private val model: String =
        URLEncoder.encode(Build.MODEL, "utf-8")

    private val product: String =
        URLEncoder.encode(Build.PRODUCT, "utf-8")

    private fun getResources(): Resources = Calvirel.application.resources

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val requestBody = request.body()
        val builder = request.newBuilder()

        // Android N and later expose a locale list, and its first entry is used; older versions
        // fall back to the single locale field.
        val locale = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            getResources().configuration.locales[0]
        } else {
            getResources().configuration.locale
        }

        // The existing User-Agent is removed first, so the channel value replaces it rather than
        // adding a second one; without a provider or agent the original header stays.
        Calvirel.channelProvider?.userAgent?.let {
            builder.removeHeader("User-Agent")
            builder.addHeader("User-Agent", it)
        }

        val resolution = getResources().displayMetrics.let {
            "${it.widthPixels}x${it.heightPixels}@${it.density}"
        }

        Calvirel.userProvider.fetchAuthorization()?.let {
            builder.addHeader("Authorization", it)
        }
        builder.addHeader("X-Butter-Version", Calvirel.versionName)
        builder.addHeader("X-Butter-Language", locale.language)
        builder.addHeader("X-Butter-Region", locale.country)
        builder.addHeader("X-Butter-OS", "Android ${Build.VERSION.RELEASE}")
        builder.addHeader("X-Butter-Device", deviceInfo)
        builder.addHeader("X-Butter-Brand", brand)
        builder.addHeader("X-Butter-Model", model)
        builder.addHeader("X-Butter-Product", product)
        // The channel header is sent only when a channel provider is set and ChannelHolder returns
        // a non-null channel.
        Calvirel.channelProvider?.let { ChannelHolder.getChannel() }?.let {
            builder.addHeader("X-Butter-Channel", it)
        }
        builder.addHeader("X-Butter-Application-ID", Calvirel.applicationId)
        // Formatting the current time with "ZZZZ" yields the default time zone's offset now
        builder.addHeader("X-Butter-Time-Zone", SimpleDateFormat("ZZZZ", Locale.getDefault()).format(Date()))
        builder.addHeader("X-Butter-Resolution", resolution)
        if (Calvirel.debug) {
            builder.addHeader("X-Butter-Debug-Token", "DEBUG_TOKEN")
        }
        return chain.proceed(builder.build())
    }
}
