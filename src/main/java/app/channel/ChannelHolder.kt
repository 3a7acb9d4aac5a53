/*
 * Resolves the app's distribution channel once, from channel data that the Walle library reads
 * from the installed APK file. The Context comes from koin and the APK path from
 * applicationInfo.sourceDir. The raw JSON is flattened into a string map, and its "channel" entry
 * becomes the result. Any missing step yields null, and getChannel then falls back to "Official".
 */
package app.channel

import timber.log.Timber
import android.content.Context
import android.text.TextUtils
import app.global.koin
import com.meituan.android.walle.ChannelInfo
import java.io.File
import java.util.HashMap
import org.json.JSONException
import org.json.JSONObject

object ChannelHolder {

    /**
     * lazy runs ChannelReader at most once, on the first getChannel call. A null result is cached
     * too, so the APK is not read again.
     */
    private val actualChannel by lazy(ChannelReader)

    private object ChannelReader : () -> String? {
        override fun invoke(): String? {
            val context = koin.get<Context>()

            val sourceDir = runCatching { context.applicationInfo?.sourceDir }.getOrNull()

            val channelInfo = if (!TextUtils.isEmpty(sourceDir)) {
                val file = File(sourceDir)
                val info = try {
                    // A malformed payload raises JSONException, which is printed and treated as
                    // absent channel info.
                    com.meituan.android.walle.ChannelReader.getRaw(file)?.let { raw ->
                        val json = JSONObject(raw)
                        val keys = json.keys()
                        val map = HashMap<String, String>()
                        while (keys.hasNext()) {
                            val key = keys.next().toString()
                            map[key] = json.getString(key)
                        }
                        map
                    }
                } catch (exception: JSONException) {
                    exception.printStackTrace()
                    null
                }
                // The channel entry is taken out, the remaining entries are kept as extra info.
                info?.let {
                    val channel = it["channel"]
                    it.remove("channel")
                    ChannelInfo(channel, it)
                }
            } else {
                null
            }

            val channel = channelInfo?.channel

            return channel.apply {
                Timber.v("channel is $this")
            }
        }
    }

    fun getChannel(): String {
        return actualChannel ?: "Official"
    }

}
