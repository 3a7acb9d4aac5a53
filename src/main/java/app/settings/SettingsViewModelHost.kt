package app.settings

import app.account.StatefulJob
import app.account.UiState
import app.account.ViewState
import app.viewmodel.BaseViewModel
import com.daldario.pribetro.billing.Billings
import k.n.s
import kotlinx.coroutines.launch

class SettingsViewModelHost : BaseViewModel() {
  /**
   * Each read of this getter launches a new sync job and returns a new StatefulJob.
   */
  val state: StatefulJob
    get() = s<UiState>().let { state ->
      StatefulJob(state, launch {
        state.a(ViewState.Loading)

        Billings.instance.syncSubscriptions()

        state.a(ViewState.Idle)
      })
    }
}
