/*
 * Lets Koin assemble an OssUploader from the scope's Context and CacheStore plus an UploaderApi
 * proxy made by the scope's Retrofit; definition parameters are ignored.
 */
package app.network

import android.content.Context
import app.cache.resource.CacheStore
import com.daldario.pribetro.core.network.UploaderApi
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope
import retrofit2.Retrofit

object UploaderApiFactory : (Scope, DefinitionParameters) -> OssUploader {
  override fun invoke(scope: Scope, params: DefinitionParameters): OssUploader {
    val context = scope.get<Context>()
    val api = scope.get<Retrofit>().create(UploaderApi::class.java)
    val cache = scope.get<CacheStore>()
    return OssUploader(context, api, cache)
  }
}
