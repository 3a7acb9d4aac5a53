/*
 * Serializes a list of crumbs to JSON, encrypts it with Blowfish under a key built from the
 * current time and the user token, and posts it through a Retrofit service created by
 * ServiceFactory. The timestamp that feeds the key is also sent as a header, and any text from the
 * error reporter goes in a second header, encrypted with the same key. signAndPostCrumbs prepares
 * everything; postCrumbs only forwards to the generated service.
 */
package com.daldario.calvirel.core.api

import android.util.Base64
import android.util.Log
import app.account.UserTokenProvider
import app.calvirel.api.Calvirel
import app.calvirel.api.gson.GsonProvider
import app.calvirel.api.network.ServiceFactory
import com.daldario.calvirel.core.entity.CrumbEntity
import io.reactivex.Completable
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import okhttp3.MediaType
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST

object CalvirelApi : ICalvirelApi {
    private val api = ServiceFactory.createService(ICalvirelApi::class.java)
    private val gson = GsonProvider.gson

    fun signAndPostCrumbs(crumbs: List<CrumbEntity>): Completable {
        // Read once so that the key and the timestamp header use exactly the same value.
        val timestamp = System.currentTimeMillis().toString()

        // The cipher key is the MD5 of the timestamp followed by the user token
        val key = (Calvirel.userProvider as UserTokenProvider).fetchToken().let { timestamp + (it ?: "") }
        // Stays null if MD5 is unavailable; then neither the trace nor the body is encrypted, and
        // both are sent as empty strings.
        var hash: ByteArray? = null
        try {
            val md = MessageDigest.getInstance("MD5")
            val input = key.toByteArray()
            md.update(input, 0, input.size)
            // The 16-byte MD5 digest becomes the raw Blowfish key bytes.
            hash = md.digest()
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
        }

        val traceText = Calvirel.errorReporter?.get()
        // Empty when there is no error reporter, it returns null, or there is no hash; the elvis
        // keeps the header non-null.
        val trace = if (traceText != null && hash != null) {
            val keySpec = SecretKeySpec(hash, "Blowfish")
            val cipher = Cipher.getInstance("Blowfish")
            cipher.init(Cipher.ENCRYPT_MODE, keySpec)
            // No padding or line wrapping, so the Base64 stays on a single line for the header.
            Base64.encodeToString(cipher.doFinal(traceText.toByteArray()), Base64.NO_PADDING or Base64.NO_WRAP)
        } else {
            null
        } ?: ""

        val originText = gson.toJson(crumbs)
        // Logs the plaintext JSON, so this only happens in debug builds.
        if (Calvirel.debug) {
            Log.i("CalvirelApi", "post event originText = $originText")
        }
        val encrypted = if (originText != null && hash != null) {
            val keySpec = SecretKeySpec(hash, "Blowfish")
            val cipher = Cipher.getInstance("Blowfish")
            cipher.init(Cipher.ENCRYPT_MODE, keySpec)
            Base64.encodeToString(cipher.doFinal(originText.toByteArray()), Base64.NO_PADDING or Base64.NO_WRAP)
        } else {
            null
        }
        // Sent as text/plain; it is an empty body when encryption was skipped.
        val body = RequestBody.create(MediaType.parse("text/plain"), encrypted ?: "")

        return postCrumbs(timestamp, trace, body)
    }

    @POST("events")
    override fun postCrumbs(@Header("X-Butter-Timestamp") timestamp: String,
                   @Header("X-Butter-Trace") trace: String,
                   @Body crumbs: RequestBody): Completable {
        // The request is built by the proxy from ICalvirelApi's annotations.
        return api.postCrumbs(timestamp, trace, crumbs)
    }
}
