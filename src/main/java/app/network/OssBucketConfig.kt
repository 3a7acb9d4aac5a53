/*
 * Fallback bucket list, used by OssUploader when fetching and cache both fail.
 */
package app.network

import com.daldario.pribetro.core.network.model.RespOssBucket

object OssBucketConfig {
    val buckets = listOf(RespOssBucket("https://oss-cn-beijing.aliyuncs.com/", "example-bucket", "image"))
}
