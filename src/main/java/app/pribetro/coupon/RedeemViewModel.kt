/*
 * Redeems a code on the server, then refetches privileges and publishes the first membership. Each
 * redeem call gets its own UiState stream, which moves from Loading to Ready or Failure and is
 * returned with the job.
 */
package app.pribetro.coupon

import androidx.lifecycle.LiveData
import app.account.StatefulJob
import app.account.UiState
import app.account.ViewState
import app.privilege.PrivilegeRepository
import app.privilege.PrivilegeRepositoryImpl
import app.user.repo.UserRepositoryImpl
import app.viewmodel.BaseViewModel
import com.daldario.pribetro.privilege.model.Membership
import com.daldario.pribetro.user.UserRepo
import androidx.lifecycle.MutableLiveData
import app.util.update
import app.util.withMain
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class RedeemViewModel(val userRepo: UserRepo, val privilegeRepo: PrivilegeRepository) : BaseViewModel() {

    /**
     * This is exposed as read-only LiveData; redeem changes it through update on the main thread.
     */
    val membership: LiveData<Membership> = MutableLiveData()

    fun redeem(code: String): StatefulJob {
        val uiState = MutableLiveData<UiState>()
        val job = launch {
            uiState.postValue(ViewState.Loading)
            try {
                (userRepo as UserRepositoryImpl).api.redemption(code)
                // This waits one second between the redemption and the privilege refetch.
                delay(1000)
                val privileges = (privilegeRepo as PrivilegeRepositoryImpl).fetchPrivileges()
                // This is null when privileges or memberships is null, or when the list is empty.
                val memberships = privileges?.memberships?.let { it.firstOrNull() }
                withMain {
                    membership.update(memberships)
                }
            } catch (e: Exception) {
                // Any exception from redemption, fetch or update posts Failure and skips Ready.
                uiState.postValue(ViewState.Failure(e))
                return@launch
            }
            uiState.postValue(ViewState.Ready)
        }
        return StatefulJob(uiState, job)
    }
}
