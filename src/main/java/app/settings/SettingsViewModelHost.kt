/*
 * Each read of state creates new LiveData and launches a job that posts Loading, syncs
 * subscriptions, then posts Idle. Reading state twice therefore starts two syncs.
 */
package app.settings

import app.account.StatefulJob
import app.account.UiState
import app.account.ViewState
import app.viewmodel.BaseViewModel
import com.daldario.pribetro.billing.Billings
import androidx.lifecycle.MutableLiveData
import kotlinx.coroutines.launch

class SettingsViewModelHost : BaseViewModel() {
  val state: StatefulJob
    get() = MutableLiveData<UiState>().let { state ->
      StatefulJob(state, launch {
        state.postValue(ViewState.Loading)

        Billings.syncSubscriptions()

        state.postValue(ViewState.Idle)
      })
    }
}
