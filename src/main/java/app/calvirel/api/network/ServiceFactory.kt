/*
 * Builds one Retrofit instance on first use, wiring Calvirel.host, the shared Gson converter,
 * RxJava2 call adapters and an OkHttp client that runs HeaderInterceptor; createService derives
 * API implementations from that instance.
 */
package app.calvirel.api.network

import app.calvirel.api.Calvirel
import app.calvirel.api.gson.GsonProvider
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import java.security.NoSuchAlgorithmException
import java.security.SecureRandom
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManager

object ServiceFactory {
    /**
     * Because this is lazy, Calvirel.host and debug are read only once, so changing them after the
     * first createService call has no effect.
     */
    private val retrofit: Retrofit by lazy {
        val builder = Retrofit.Builder()
                .baseUrl(Calvirel.host)
                .addConverterFactory(GsonConverterFactory.create(GsonProvider.gson))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        val client = OkHttpClient.Builder().apply {
            // If the SSL algorithm is unavailable, the stack trace is printed and the client keeps
            // its default certificate handling.
            try {
                // Debug builds accept any server certificate
                if (Calvirel.debug) {
                    val trustManager = TrustAllManager()
                    val ctx = SSLContext.getInstance("SSL")
                    ctx.init(null, arrayOf<TrustManager>(trustManager), SecureRandom())
                    sslSocketFactory(ctx.socketFactory, trustManager)
                }
            } catch (e: NoSuchAlgorithmException) {
                e.printStackTrace()
            }
            addInterceptor(HeaderInterceptor())
        }.build()
        builder.client(client)
                .build()
    }

    fun <T : Any> createService(clz: Class<T>): T {
        return retrofit.create(clz)
    }
}
