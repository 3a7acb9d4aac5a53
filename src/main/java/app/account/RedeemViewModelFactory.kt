/*
 * Supplies a Koin definition that builds a RedeemViewModel from the UserRepo and
 * PrivilegeRepository resolved from the current scope.
 */
package app.account

import app.pribetro.coupon.RedeemViewModel
import app.privilege.PrivilegeRepository
import com.daldario.pribetro.user.UserRepo
import org.koin.core.definition.Definition

val redeemViewModelFactory: Definition<RedeemViewModel> = {
  RedeemViewModel(get<UserRepo>(), get<PrivilegeRepository>())
}
