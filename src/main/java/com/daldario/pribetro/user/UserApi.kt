/*
 * Declares the account, login, subscription and order HTTP calls as a Retrofit interface, with
 * each suspend method mapped to one endpoint. Callers await the converted response body. Several
 * methods share both a path and an HTTP method and differ only in their request body, so the
 * payload alone tells the server which action is meant. Methods returning Any expose no typed
 * model for the response.
 */
package com.daldario.pribetro.user

import com.daldario.pribetro.user.model.ProOption
import com.daldario.pribetro.user.model.ReqBindEmail
import com.daldario.pribetro.user.model.ReqChangePass
import com.daldario.pribetro.user.model.ReqCreateAnonymousUserIdentification
import com.daldario.pribetro.user.model.ReqCreateOrder
import com.daldario.pribetro.user.model.ReqEmailLogin
import com.daldario.pribetro.user.model.ReqGoogleLogin
import com.daldario.pribetro.user.model.ReqGoogleSubscription
import com.daldario.pribetro.user.model.ReqRefreshToken
import com.daldario.pribetro.user.model.ReqResetPass
import com.daldario.pribetro.user.model.ReqSendVerifyCode
import com.daldario.pribetro.user.model.RespAnonymousUserIdentification
import com.daldario.pribetro.user.model.RespOrder
import com.daldario.pribetro.user.model.RespRefreshToken

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.Path

interface UserApi {

  /**
   * The product ids are fixed in the query string, so this method takes no arguments. Paths
   * starting with a slash resolve from the base URL's root.
   */
  @GET("/mood/products?ids=12&ids=11")
  suspend fun getProOptions(): List<ProOption>

  @POST("/accounts/")
  suspend fun createIdForNewAnonymousUser(@Body body: ReqCreateAnonymousUserIdentification): RespAnonymousUserIdentification

  @POST("/mood/users/me")
  suspend fun initUser(): Any

  /**
   * emailLogin, refreshUserToken and googleLogin all POST to this path and differ only in body
   * type.
   */
  @POST("/accounts/me/token")
  suspend fun emailLogin(@Body body: ReqEmailLogin): RespRefreshToken

  @POST("/accounts/me/token")
  suspend fun refreshUserToken(@Body body: ReqRefreshToken): RespRefreshToken

  @POST("/accounts/me/token")
  suspend fun googleLogin(@Body body: ReqGoogleLogin): RespRefreshToken

  @POST("/accounts/me/binding")
  suspend fun bindEmail(@Body body: ReqBindEmail): Any

  /**
   * changePassword and resetPassword both PATCH this path, and only their bodies differ.
   */
  @PATCH("/accounts/accounts/me/binding")
  suspend fun changePassword(@Body body: ReqChangePass): Any

  /**
   * This call shares the token path with the logins but uses PATCH.
   */
  @PATCH("/accounts/me/token")
  suspend fun sendVerifyCode(@Body body: ReqSendVerifyCode): Any

  @PATCH("/accounts/accounts/me/binding")
  suspend fun resetPassword(@Body body: ReqResetPass): Any

  @POST("/mood/events/launch")
  suspend fun reportCoolLaunch(): Any

  @POST("/mood/google/subscription")
  suspend fun postGoogleSubscription(@Body body: ReqGoogleSubscription): Any

  @POST("/mood/orders")
  suspend fun createOrder(@Body order: ReqCreateOrder): RespOrder

  /**
   * Retrofit URL-encodes the code before putting it into the path.
   */
  @POST("/mood/redemption/{code}")
  suspend fun redemption(@Path("code") code: String): Any
}
