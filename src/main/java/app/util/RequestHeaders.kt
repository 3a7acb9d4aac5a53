/*
 * Builds the HTTP headers sent with requests: OS, locale, app version, device, time zone, channel,
 * screen size and, when a user is cached, an access token. The version name is read once when the
 * object is initialized. The URL-encoded device strings are computed once, on first use. Every
 * other value is read again each time headers is accessed. The token comes from the cached user
 * info found through koin, which blocks the calling thread. addHeader drops empty values, so a
 * header only appears when it has content.
 */
package app.util

import android.content.Context
import android.os.Build
import app.aspect.HeaderProvider
import app.channel.ChannelHolder
import app.debug.DebugInfo
import app.global.globalContext
import app.global.koin
import app.user.repo.UserRepositoryImpl
import com.daldario.pribetro.user.UserRepo
import com.daldario.pribetro.user.model.UserInfo
import kotlinx.coroutines.runBlocking
import java.net.URLEncoder
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object RequestHeaders : HeaderProvider {

    /**
     * Read once from the package manager at object initialization; both versionName and the
     * X-Butter-Version header reuse this value.
     */
    private val packageVersionName = globalContext.packageManager.getPackageInfo(globalContext.packageName, 0).versionName
    /**
     * Build strings may contain spaces or non-ASCII characters, so they are URL-encoded for header
     * values; for example, a space becomes "+".
     */
    val encodedDevice: String by lazy { URLEncoder.encode(deviceDescription, "utf-8") }
    val encodedBrand: String by lazy { URLEncoder.encode(brand, "utf-8") }
    val encodedModel: String by lazy { URLEncoder.encode(model, "utf-8") }
    val encodedProduct: String by lazy { URLEncoder.encode(product, "utf-8") }

    val context: Context
        get() = globalContext

    val brand: String
        get() = Build.BRAND

    val model: String
        get() = Build.MODEL

    val product: String
        get() = Build.PRODUCT

    val channel: String
        get() = ChannelHolder.getChannel()

    val locale: Locale
        get() = Locale.getDefault()

    /**
     * Pattern "ZZZZ" gives the default zone's offset now, e.g. "GMT+08:00".
     */
    val timeZone: String
        get() = SimpleDateFormat("ZZZZ", Locale.getDefault()).format(Date())

    val versionName: String
        get() = packageVersionName

    val debugToken: String
        get() = if (DebugInfo.debug) "haruna" else ""

    val deviceDescription
        get() = "${Build.BRAND} ${Build.MODEL} ${Build.PRODUCT}"

    val resolution
        get() = "${globalContext.resources.displayMetrics.widthPixels}x${globalContext.resources.displayMetrics.heightPixels}@${globalContext.resources.displayMetrics.density}"

    /**
     * runBlocking waits on the calling thread for the cache lookup; the cast to UserRepositoryImpl
     * is what gives access to userCache.
     */
    val userInfo: UserInfo?
        get() = runBlocking { (koin.get<UserRepo>() as UserRepositoryImpl).userCache.userInfo }

    /**
     * Rebuilt on every read, so locale, time zone, channel and token always reflect the current
     * state.
     */
    override val headers: List<Pair<String, String>>
        get() =
            mutableListOf<Pair<String, String>>().apply {
                addHeader("X-Butter-OS" to "Android")
                addHeader("X-Butter-Language" to locale.language)
                addHeader("X-Butter-Region" to locale.country)
                addHeader("X-Butter-Version" to packageVersionName)
                addHeader("X-Butter-Device" to encodedDevice)
                addHeader("X-Butter-Brand" to encodedBrand)
                addHeader("X-Butter-Model" to encodedModel)
                addHeader("X-Butter-Product" to encodedProduct)
                addHeader("X-Butter-Application-ID" to context.packageName)
                addHeader("X-Butter-Time-Zone" to timeZone)
                addHeader("X-Butter-Channel" to channel)
                addHeader("X-Butter-Resolution" to resolution)
                addHeader("X-Butter-Debug-Token" to debugToken)
                // The value has the form "Butter <token>". With no cached user it is null, and
                // addHeader leaves Authorization out.
                addHeader("Authorization" to accessToken?.let { "Butter $it" })
                if (DebugInfo.debug) {
                    addHeader("X-Butter-Debug-Token" to "haruna")
                }
            }

    val packageName: String
        get() = context.packageName

    val accessToken
        get() = userInfo?.token

    // Headers with an empty name or an empty/missing value are skipped.
    private fun MutableList<Pair<String, String>>.addHeader(header: Pair<String, String?>) {
        if (header.first.isNotEmpty() && !header.second.isNullOrEmpty()) {
            add(header.first to header.second!!)
        }
    }
}
