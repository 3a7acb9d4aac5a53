/*
 * Declares the Retrofit suspend endpoints for mood templates. They create a template from a JSON
 * body and list preset, official and the current user's templates. They also delete a template by
 * id, returning the raw response body.
 */
package com.daldario.pribetro.template

import com.daldario.pribetro.template.model.RespOfficialTemplates
import com.daldario.pribetro.template.model.RespUserTemplates
import com.daldario.pribetro.template.model.Template
import okhttp3.ResponseBody
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface TemplateApi {

    @POST("/mood/templates")
    suspend fun createTemplate(@Body template: Template): Template
    
    @GET("/mood/preset-templates")
    suspend fun getPresetTemplates(): List<Template>

    @GET("/mood/official-templates")
    suspend fun getOfficialTemplates(): RespOfficialTemplates

    /**
     * Retrofit leaves out the paging query parameter when null is passed.
     */
    @GET("/mood/users/me/templates")
    suspend fun getUserTemplates(
        @Query("paging") paging: String?
    ): RespUserTemplates

    @DELETE("mood/templates/{id}")
    suspend fun deleteUserTemplate(@Path("id") id: Int): ResponseBody
}
