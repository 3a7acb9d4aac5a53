/*
 * Defines the user-level contract above the raw API: Google login, a cached-user check, pro
 * options and pricing, privilege and resource checks, and order creation.
 */
package com.daldario.pribetro.user

import com.daldario.pribetro.privilege.model.resource.Resource
import com.daldario.pribetro.user.model.ProOption
import com.daldario.pribetro.user.model.ProPrice
import com.daldario.pribetro.user.model.RespOrder

interface UserRepo {

  /**
   * The four nested exceptions carry no message or cause, so callers can tell failures apart only
   * by their type.
   */
  class InvalidPassException : Exception()

  class InvalidUserInfoException : Exception()

  class InvalidVerifyCodeException : Exception()

  class InvalidEmailException : Exception()

  suspend fun isResourceFree(resource: Resource): Boolean

  suspend fun loginWithGoogle(email: String, idToken: String)

  suspend fun hasCachedUser(): Boolean

  suspend fun getProOptions(): List<ProOption>

  suspend fun formatRemark(price: ProPrice): String

  suspend fun checkUnlimitedPrivilege(): Boolean

  suspend fun getAvailablePrice(option: ProOption): ProPrice

  suspend fun createOrder(channel: String, productId: String): RespOrder
}
