/*
 * Adds shared request headers to every call, passes any server action header on to the router, and
 * retries once after a 401. Action strings go through a pipeline that keeps the newest under
 * backpressure. It lets one through per second, delays it 500 ms, then routes it on the main
 * thread through UriLauncher. On 401 the interceptor blocks on SuspendHooks.recoverHook, then
 * sends the request again.
 */
package app.network

import timber.log.Timber
import app.global.globalContext
import app.global.koin
import app.router.Router
import app.util.RequestHeaders
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.processors.PublishProcessor
import kotlinx.coroutines.runBlocking
import okhttp3.Interceptor
import okhttp3.Response
import java.util.concurrent.TimeUnit

class TokenRefreshInterceptor : Interceptor {
    val actionSubject: PublishProcessor<String>

    init {
        val processor = PublishProcessor.create<String>()
        // Serialize the processor, as onNext is called from the network threads
        val serialized = processor.toSerialized()
        // throttleFirst drops actions within a second of one that passed: actions at 0, 0.3 and
        // 1.2 s let 0 and 1.2 through.
        val actions = serialized.onBackpressureLatest()
            .throttleFirst(1L, TimeUnit.SECONDS)
            .delay(500L, TimeUnit.MILLISECONDS)
        val mainThread = AndroidSchedulers.mainThread()
        actions
            .observeOn(mainThread)
            .subscribe(UriLauncher)
        actionSubject = processor
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        val chainProceed = ChainProceed(chain)
        var response = chainProceed()
        // The server may ask the app to open a URI through this header
        val action = response.header("X-Butter-Action")
        if (action != null) {
            actionSubject.onNext(action)
        }

        // Retries only once; the second response is returned whatever its code, and its action
        // header is not read.
        if (!response.isSuccessful && response.code() == 401) {
            Timber.d("user invalid, invoke recover to refresh user token")
            runBlocking { SuspendHooks.recoverHook?.invoke() }
            Timber.d("retry...")
            // Releases the first response before the request is sent again.
            response.close()
            response = chainProceed()
        }

        return response
    }

    object UriLauncher : Consumer<String> {
        override fun accept(uriString: String) {
            Router.route(globalContext, uriString)
        }
    }

    /**
     * Rebuilds the request with the current headers on each call, so the retry reads them again
     * after the recovery hook.
     */
    class ChainProceed(val chain: Interceptor.Chain) : () -> Response {
        override fun invoke(): Response {
            val builder = chain.request().newBuilder()
            for ((name, value) in koin.get<RequestHeaders>().headers) {
                builder.addHeader(name, value)
            }
            return chain.proceed(builder.build())
        }
    }
}
