package com.daldario.pribetro.privilege

import com.daldario.pribetro.privilege.model.RespPrivileges
import retrofit2.http.GET

interface PrivilegeApi {
    /**
     * The resources and memberships that the signed-in user may use.
     */
    @GET("/mood/users/me/privileges")
    suspend fun getPrivileges(): RespPrivileges
}
