/*
 * Uploads a file to an object-storage bucket and returns the stored object's location. uploadFile
 * first fetches the bucket list from the API and caches it. If that fails, it uses the cached
 * list, then OssBucketConfig. It then gets an STS token, checks the endpoint, builds a client and
 * blocks until a multipart upload ends.
 */
package app.network

import timber.log.Timber
import android.content.Context
import app.cache.resource.CacheStore
import com.alibaba.sdk.android.oss.ClientConfiguration
import com.alibaba.sdk.android.oss.OSSClient
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider
import com.alibaba.sdk.android.oss.common.utils.OSSUtils
import com.alibaba.sdk.android.oss.model.MultipartUploadRequest
import com.daldario.pribetro.core.network.UploaderApi
import com.daldario.pribetro.core.network.model.RespOssBucket
import java.io.File
import java.net.URI
import java.net.URISyntaxException
import java.util.UUID

class OssUploader(private val appContext: Context, private val api: UploaderApi, private val cacheManager: CacheStore) : Uploader {
    private val uploaderCache by lazy { UploaderStore(cacheManager) }

    suspend fun uploadFile(file: File): String {
        // Random key that keeps the extension: "photo.jpg" gives "<uuid>.jpg", while a file with
        // no extension gives "<uuid>." with a trailing dot.
        val fileKey = "${UUID.randomUUID()}.${file.extension}"
        val buckets = try {
            api.getOssBucket().apply { uploaderCache.cache.put("oss_bucket", this) }
        } catch (e: Throwable) {
            Timber.d(e)
            uploaderCache.cache.get<List<RespOssBucket>>("oss_bucket") ?: OssBucketConfig.buckets
        }

        // Throws NoSuchElementException when no bucket has type "image".
        val bucket = buckets.first { it.type == "image" }
        val token = api.getStsToken()
        val credentialProvider = OSSStsTokenCredentialProvider(token.accessKeyId, token.accessKeySecret, token.securityToken)
        val config = ClientConfiguration().apply {
            // 5 * 60 * 1000 = 300000 ms, five minutes, for both connect and socket timeouts.
            connectionTimeout = 5 * 60 * 1000
            socketTimeout = 5 * 60 * 1000
            maxConcurrentRequest = 5
            maxErrorRetry = 2
        }

        val endpoint = try {
            val trim = bucket.endpoint.trim()
            URI(if (!trim.startsWith("http")) "https://$trim" else trim)
        } catch (e: URISyntaxException) {
            throw IllegalArgumentException("Endpoint must be a string like " + "'http://oss-cn-****.aliyuncs.com'," + "or your cname like 'http://image.cnamedomain.com'!")
        }

        var isIp = false
        try {
            // If the IP check throws, isIp stays false and the endpoint is accepted.
            isIp = OSSUtils.isValidateIP(endpoint.host)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        if (endpoint.scheme.equals("https") && isIp) {
            throw IllegalArgumentException("endpoint should not be format with https://ip.")
        }

        val client = OSSClient(appContext.applicationContext, endpoint.toString(), credentialProvider, config)

        val uploadRequest = UploadRequest(bucket.name, fileKey, file.path)
        // Reading result waits for the async upload to finish on this thread.
        return client.asyncMultipartUpload(uploadRequest, null).result.location
    }

    class UploadRequest(bucketName: String, objectKey: String, uploadFilePath: String) : MultipartUploadRequest<UploadRequest>(bucketName, objectKey, uploadFilePath)
}
