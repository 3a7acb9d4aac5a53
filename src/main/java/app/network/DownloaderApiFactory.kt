/*
 * Lets Koin build the download API on request, ignoring definition parameters, so each call
 * returns a new proxy from whatever Retrofit the scope resolves.
 */
package app.network

import com.daldario.pribetro.core.network.DownloaderApi
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope
import retrofit2.Retrofit

object DownloaderApiFactory : (Scope, DefinitionParameters) -> DownloaderApi {
  override fun invoke(scope: Scope, params: DefinitionParameters): DownloaderApi {
    // DownloaderApi comes from the scope's Retrofit instance.
    return scope.get<Retrofit>().create(DownloaderApi::class.java)
  }
}
