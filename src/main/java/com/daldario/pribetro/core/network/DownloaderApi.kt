/*
 * Retrofit interface that streams a file from an absolute URL and returns the raw response body
 * without buffering it in memory.
 */
package com.daldario.pribetro.core.network

import okhttp3.ResponseBody
import retrofit2.http.GET
import retrofit2.http.Streaming
import retrofit2.http.Url

interface DownloaderApi {
    @Streaming
    @GET
    suspend fun download(@Url url: String): ResponseBody?
}
