/*
 * Registers a Koin module's singletons for downloading, uploading and Retrofit. The Retrofit
 * factory gets this initializer itself, so its nullable dns goes with it.
 */
package app.network

import com.daldario.pribetro.core.network.DownloaderApi
import okhttp3.Dns
import org.koin.core.module.Module
import retrofit2.Retrofit

// Registers the network singletons: downloader API, uploader and Retrofit.
class ModuleInitializer(val dns: Dns?) : (Module) -> Unit {

    override fun invoke(module: Module) {
        module.single<DownloaderApi>(definition = DownloaderApiFactory)

        module.single<Uploader>(definition = UploaderApiFactory)

        val retrofitFactory = RetrofitFactory(this)
        module.single<Retrofit>(definition = retrofitFactory)
    }
}
