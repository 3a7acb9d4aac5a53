/*
 * Builds the app's Retrofit for Koin: an OkHttpClient with the token-refresh interceptor,
 * connection retry, 60-second timeouts, the config's DNS if any and, in debug, an SSL socket
 * factory backed by PlatformTrustManager, plus a Gson converter and a base URL from
 * ServerSetting.url.
 */
package app.network

import app.debug.DebugInfo
import java.security.SecureRandom
import java.util.concurrent.TimeUnit
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManager
import okhttp3.OkHttpClient
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import com.google.gson.Gson

class RetrofitFactory(private val config: ModuleInitializer) : (Scope, DefinitionParameters) -> Retrofit {
    override fun invoke(
        scope: Scope,
        params: DefinitionParameters
    ): Retrofit {
        val okHttpClientBuilder = OkHttpClient.Builder()
          .addInterceptor(TokenRefreshInterceptor())
          .connectTimeout(30, TimeUnit.SECONDS)
          .retryOnConnectionFailure(true)

        // The custom socket factory is set only while DebugInfo.debug is set. Otherwise the
        // builder's default is kept.
        if (DebugInfo.debug) {
            val sslContext = SSLContext.getInstance("SSL")
            val trustManager = PlatformTrustManager()
            sslContext.init(null, arrayOf<TrustManager>(trustManager), SecureRandom())
            // OkHttp is given the same trust manager the context was initialized with, so both
            // agree on which chains pass.
            okHttpClientBuilder.sslSocketFactory(
                sslContext.socketFactory,
                trustManager
            )
        }

        // The DNS is set only when the config has one.
        config.dns?.let {
            okHttpClientBuilder.dns(it)
        }
        // Builder calls overwrite earlier ones, so this replaces the 30-second connect timeout set
        // above.
        okHttpClientBuilder.connectTimeout(60, TimeUnit.SECONDS)
        // The call timeout bounds the whole call, retries and redirects included, not just one
        // phase.
        okHttpClientBuilder.callTimeout(60L, TimeUnit.SECONDS)
        okHttpClientBuilder.readTimeout(60, TimeUnit.SECONDS)
          .writeTimeout(60, TimeUnit.SECONDS)

        return Retrofit.Builder()
            .client(
                okHttpClientBuilder.build()
            )
          .addConverterFactory(GsonConverterFactory.create(Gson()))
          .baseUrl(ServerSetting.url("https://api.example/"))
            .build()
    }
}
