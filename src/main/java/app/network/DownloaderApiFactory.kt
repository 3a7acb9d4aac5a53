package app.network

import com.daldario.pribetro.core.network.DownloaderApi
import retrofit2.Retrofit

object DownloaderApiFactory : (p.a.c.m.a, p.a.c.j.a) -> DownloaderApi {
  override fun invoke(scope: p.a.c.m.a, params: p.a.c.j.a): DownloaderApi {
    // DownloaderApi comes from the Retrofit instance returned by scope.a.
    return (scope.a(Retrofit::class, null, null) as Retrofit).create(DownloaderApi::class.java)
  }
}
