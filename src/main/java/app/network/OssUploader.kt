package app.network

import timber.log.Timber
import android.content.Context
import app.cache.resource.CacheStore
import app.cache.store.PaperCache
import com.daldario.pribetro.core.network.UploaderApi
import com.daldario.pribetro.core.network.model.RespOssBucket
import java.io.File
import java.net.URI
import java.net.URISyntaxException
import java.util.UUID

class OssUploader(private val appContext: Context, private val api: UploaderApi, private val cacheManager: CacheStore) : Uploader {
    private val uploaderCache by lazy { UploaderStore(cacheManager) }

    @Suppress("UNCHECKED_CAST")
    suspend fun uploadFile(file: File): String {
        val fileKey = "${UUID.randomUUID()}.${file.extension}"
        val buckets = try {
            api.getOssBucket().apply { (uploaderCache.cache as PaperCache).put("oss_bucket", this) }
        } catch (e: Throwable) {
            Timber.d(e)
            (uploaderCache.cache as PaperCache).get("oss_bucket") as List<RespOssBucket>? ?: OssBucketConfig.buckets
        }

        val bucket = buckets.first { it.type == "image" }
        val token = api.getStsToken()
        val credentialProvider = b.b.a.a.a.c.e.g_2(token.accessKeyId, token.accessKeySecret, token.securityToken)
        val config = b.b.a.a.a.a().apply {
            c = 5 * 60 * 1000
            b = 5 * 60 * 1000
            a = 5
            e = 2
        }

        b.b.a.a.a.c.d.a(appContext.applicationContext, config)
        val endpoint = try {
            val trim = bucket.endpoint.trim()
            URI(if (!trim.startsWith("http")) "http://$trim" else trim)
        } catch (e: URISyntaxException) {
            throw IllegalArgumentException("Endpoint must be a string like " + "'http://oss-cn-****.aliyuncs.com'," + "or your cname like 'http://image.cnamedomain.com'!")
        }

        var isIp = false
        try {
            isIp = b.b.a.a.a.c.f.e.c(endpoint.host)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        if (endpoint.scheme.equals("https") && isIp) {
            throw IllegalArgumentException("endpoint should not be format with https://ip.")
        }

        val ossClient = b.b.a.a.a.d.f_2(appContext.applicationContext, endpoint, credentialProvider, config)
        val client = b.b.a.a.a.d.d(ossClient)

        val uploadRequest = UploadRequest(bucket.name, fileKey, file.path)
        return (client.a(uploadRequest, null).a() as b.b.a.a.a.e.d).f
    }

    class UploadRequest(bucketName: String, objectKey: String, uploadFilePath: String) : b.b.a.a.a.e.h<UploadRequest>(bucketName, objectKey, uploadFilePath)
}
