package app.pribetro.coupon

import androidx.lifecycle.LiveData
import app.account.StatefulJob
import app.account.UiState
import app.account.ViewState
import app.privilege.PrivilegeRepository
import app.privilege.PrivilegeRepository2
import app.user.repo.UserRepositoryImpl
import app.viewmodel.BaseViewModel
import com.daldario.pribetro.privilege.model.Membership
import com.daldario.pribetro.user.UserRepo
import f.a.a.a.y0.l.l0
import f.s.f_2
import k.n.s

class RedeemViewModel(val userRepo: UserRepo, val privilegeRepo: PrivilegeRepository) : BaseViewModel() {

    val membership: LiveData<Membership> = s()

    /**
     * Returns the job with its UI state, which goes to Loading, then Ready or Failure.
     */
    fun redeem(code: String): StatefulJob {
        val uiState = s<UiState>()
        val job = l0.b(this) {
            uiState.a(ViewState.Loading)
            try {
                (userRepo as UserRepositoryImpl).api.redemption(code)
                l0.a(1000)
                val privileges = (privilegeRepo as PrivilegeRepository2).fetchPrivileges()
                // Null privileges or null memberships pass null on.
                val memberships = privileges?.memberships?.let { f_2.f(it) }
                k.v.s.a {
                    k.v.s.a(membership, memberships)
                }
            } catch (e: Exception) {
                // Any Exception from redeeming or fetching ends in Failure, and the early return
                // stops Ready from overwriting it.
                uiState.a(ViewState.Failure(e))
                return@b
            }
            uiState.a(ViewState.Ready)
        }
        return StatefulJob(uiState, job)
    }
}
