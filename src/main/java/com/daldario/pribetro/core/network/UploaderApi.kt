/*
 * Retrofit endpoints that supply what an upload needs: temporary storage credentials and the list
 * of storage buckets.
 */
package com.daldario.pribetro.core.network

import com.daldario.pribetro.core.network.model.RespOssBucket
import com.daldario.pribetro.core.network.model.RespStsToken
import retrofit2.http.GET

/**
 * Api distributor of storage system.
 */
interface UploaderApi {
    @GET("/storage/oss/sts-token")
    suspend fun getStsToken(): RespStsToken

    /**
     * The leading slash makes the path resolve from the host root, so any path in the base URL is
     * dropped.
     */
    @GET("/mood/buckets")
    suspend fun getOssBucket(): List<RespOssBucket>
}
