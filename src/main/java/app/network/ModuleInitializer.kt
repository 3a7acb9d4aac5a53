package app.network

import com.daldario.pribetro.core.network.DownloaderApi
import retrofit2.Retrofit

// Registers the network singletons: downloader API, uploader and Retrofit.
class ModuleInitializer(val httpClient: n.o_2) : (p.a.c.i.a) -> Unit {

    override fun invoke(module: p.a.c.i.a) {
        val downloaderDefinition = p.a.c.f.b_2<DownloaderApi>(null, null, DownloaderApi::class)
        downloaderDefinition.a(DownloaderApiFactory)
        downloaderDefinition.a(p.a.c.f.c.Single)
        module.a(downloaderDefinition, p.a.c.f.d(false, false))

        val uploaderDefinition = p.a.c.f.b_2<Uploader>(null, null, Uploader::class)
        uploaderDefinition.a(UploaderApiFactory)
        uploaderDefinition.a(p.a.c.f.c.Single)
        module.a(uploaderDefinition, p.a.c.f.d(false, false))

        val retrofitFactory = RetrofitFactory(this)
        val retrofitDefinition = p.a.c.f.b_2<Retrofit>(null, null, Retrofit::class)
        retrofitDefinition.c = retrofitFactory
        retrofitDefinition.a(p.a.c.f.c.Single)
        module.a(retrofitDefinition, p.a.c.f.d(false, false))
    }
}
