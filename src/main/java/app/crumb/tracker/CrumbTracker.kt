/*
 * Builds analytics events and posts them through CalvirelApi. init copies the host, debug flag,
 * application, providers and app version into Calvirel's shared fields and keeps the extra
 * provider. track and trackJson turn their payloads into JSON and call trackElement, which stamps
 * one CrumbEntity with the session id, time, next sequence number, uid and extra map, then posts
 * it as a one-element list. init must run first, because extraProvider is lateinit.
 */
package app.crumb.tracker

import android.app.Application
import android.content.pm.PackageManager
import app.account.MembershipProvider
import app.account.UserTokenProvider
import app.calvirel.api.EmptyAction
import app.calvirel.api.ErrorLogger
import app.calvirel.api.Calvirel
import app.calvirel.api.gson.GsonProvider
import app.crumb.spi.CrumbListener
import app.crumb.spi.ErrorReporter
import app.crumb.spi.UserProvider
import app.crumb.extra.ExtraProvider
import com.daldario.calvirel.core.api.CalvirelApi
import com.daldario.calvirel.core.entity.CrumbEntity
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonParser
import io.reactivex.schedulers.Schedulers
import java.util.UUID
import java.util.concurrent.atomic.AtomicLong

object CrumbTracker {

    private val gson: Gson = GsonProvider.gson

    private val parser = JsonParser()

    private lateinit var extraProvider: ExtraProvider

    /**
     * Created once when this object is initialized and shared by every event.
     */
    private var sessionId = UUID.randomUUID().toString()

    /**
     * getAndIncrement hands out 0, 1, 2 and so on atomically, so concurrent calls never share a
     * number.
     */
    private val sequenceNumber = AtomicLong(0)

    fun init(
        application: Application,
        host: String,
        debug: Boolean,
        extraProvider: ExtraProvider,
        userProvider: UserProvider,
        channelProvider: CrumbListener?,
        errorReporter: ErrorReporter?
    ) {
        Calvirel.debug = debug
        Calvirel.host = host
        Calvirel.application = application
        Calvirel.errorReporter = errorReporter
        Calvirel.channelProvider = channelProvider
        Calvirel.userProvider = userProvider
        Calvirel.applicationId = application.packageName

        val pInfo = application.packageManager.getPackageInfo(Calvirel.applicationId, PackageManager.GET_CONFIGURATIONS)
        Calvirel.versionName = pInfo.versionName

        this.extraProvider = extraProvider
    }

    fun track(eventName: String, vararg payload: Pair<String, String>) {
        // Duplicate keys keep the last pair, so ("a","1") and ("a","2") become {"a":"2"}; no pairs
        // gives {}.
        val payloadJsonObject = payload.toMap().let {
            gson.toJsonTree(it)
        }
        trackElement(eventName, payloadJsonObject)
    }

    fun trackJson(eventName: String, payloadJsonString: String) {
        try {
            val rawPayload = parser.parse(payloadJsonString)
            // A JSON array or primitive makes asJsonObject throw, so it is dropped just like
            // unparsable text.
            val payloadJsonObject = rawPayload.asJsonObject
            trackElement(eventName, payloadJsonObject)
        } catch (e: Exception) {
            // Malformed payloads are ignored.
        }
    }

    fun trackElement(eventName: String, payload: JsonElement) {
        CrumbEntity().also {
            it.sessionId = sessionId
            it.eventTime = System.currentTimeMillis()
            it.sequenceNumber = sequenceNumber.getAndIncrement()
            // The stored provider must be a UserTokenProvider; otherwise the cast throws before
            // anything is posted.
            it.uid = (Calvirel.userProvider as UserTokenProvider).fetchUid()
            it.eventName = eventName
            it.extra = (extraProvider as MembershipProvider).loadMemberships().let {
                gson.toJsonTree(it)
            }
            it.payload = payload
        }.let { listOf(it) }.let {
            // Signing and posting run on an IO thread; results are discarded and errors go to
            // ErrorLogger rather than to the caller.
            CalvirelApi.signAndPostCrumbs(it).subscribeOn(Schedulers.io()).subscribe(EmptyAction, ErrorLogger)
        }
    }
}
