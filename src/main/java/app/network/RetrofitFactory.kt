package app.network

import app.debug.DebugInfo
import java.security.SecureRandom
import java.util.concurrent.TimeUnit
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManager
import n.w
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class RetrofitFactory(private val config: ModuleInitializer) : (p.a.c.m.a, p.a.c.j.a) -> Retrofit {
    override fun invoke(
        scope: p.a.c.m.a,
        params: p.a.c.j.a
    ): Retrofit {
        val okHttpClientBuilder = w.b_2()
          .a(TokenRefreshInterceptor())
          .a(30, TimeUnit.SECONDS)
          .a(true)

        // The custom socket factory is set only while CacheDebug is enabled. Otherwise the
        // builder's default is kept.
        if (DebugInfo.debug) {
            val sslContext = SSLContext.getInstance("SSL")
            val trustAllManager = TrustAllManager()
            // Null key managers mean no client certificate is offered.
            sslContext.init(null, arrayOf<TrustManager>(trustAllManager), SecureRandom())
            okHttpClientBuilder.a(
                sslContext.socketFactory,
                trustAllManager
            )
        }

        // t is set only when config.scope is non-null.
        config.scope?.let {
            okHttpClientBuilder.t = it
        }
        // These 60-second calls run after the 30-second one above.
        okHttpClientBuilder.a(60, TimeUnit.SECONDS)
        okHttpClientBuilder.x = n.g0.c.a("timeout", 60L, TimeUnit.SECONDS)
        okHttpClientBuilder.b(60, TimeUnit.SECONDS)
          .c(60, TimeUnit.SECONDS)

        // Every DownloaderApi and UploaderApi built from this instance shares this client,
        // converter and base URL.
        return Retrofit.Builder()
            .client(
                w(okHttpClientBuilder)
            )
          .addConverterFactory(GsonConverterFactory.create(b.g.d.k_2()))
          .baseUrl("https://api.example/")
            .build()
    }
}
