/*
 * Supplies a Koin definition that builds a PurchaseViewModel from the Android Context, the
 * UserRepo and the PrivilegeRepository, all resolved from the Koin scope.
 */
package app.account

import android.content.Context
import app.pribetro.coupon.PurchaseViewModel
import app.privilege.PrivilegeRepository
import com.daldario.pribetro.user.UserRepo
import org.koin.core.definition.Definition

val purchaseViewModelFactory: Definition<PurchaseViewModel> = {
  PurchaseViewModel(get<Context>(), get<UserRepo>(), get<PrivilegeRepository>())
}
