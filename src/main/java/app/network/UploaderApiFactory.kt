package app.network

import android.content.Context
import app.cache.resource.CacheStore
import com.daldario.pribetro.core.network.UploaderApi
import retrofit2.Retrofit

object UploaderApiFactory : (p.a.c.m.a, p.a.c.j.a) -> OssUploader {
  override fun invoke(scope: p.a.c.m.a, params: p.a.c.j.a): OssUploader {
    // Context, Retrofit and CacheStore are each looked up by class. Only the UploaderApi built
    // from Retrofit is passed on.
    val context = scope.a(Context::class, null, null) as Context
    val api = (scope.a(Retrofit::class, null, null) as Retrofit).create(UploaderApi::class.java)
    val cache = scope.a(CacheStore::class, null, null) as CacheStore
    return OssUploader(context, api, cache)
  }
}
