/*
 * Pairs a job with the LiveData of its UI state and binds both to a fragment or activity
 * lifecycle. Each observe call wraps the job in a CancelableJobDialog, so cancelling that dialog
 * can cancel the job. It then registers an observer that logs each new state and passes the state
 * and the dialog to the caller's callback, which decides what the dialog shows.
 */
package app.account

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import com.daldario.pribetro.CancelableJobDialog
import kotlinx.coroutines.Job
import timber.log.Timber

data class StatefulJob(val state: LiveData<UiState>, val job: Job) {

    fun observe(fragment: Fragment, onState: (DialogView, UiState) -> Unit) {
        // A fragment with no context gets no dialog, so nothing is observed and no callback ever
        // runs.
        val dialog = fragment.context?.let { CancelableJobDialog(it, job) }

        if (dialog != null) {
            state.observe(fragment, FragmentStateObserver(onState, dialog))
        }
    }

    fun observe(activity: AppCompatActivity, onState: (DialogView, UiState) -> Unit) {
        val dialog = CancelableJobDialog(activity, job)
        state.observe(activity, ActivityStateObserver(onState, dialog))
    }

    class FragmentStateObserver(
        private val onState: (DialogView, UiState) -> Unit,
        private val dialog: CancelableJobDialog
    ) : Observer<UiState> {
        override fun onChanged(t: UiState) {
            Timber.d("onDataChanged: $t")
            onState.invoke(dialog, t)
        }
    }

    class ActivityStateObserver(
        private val onState: (DialogView, UiState) -> Unit,
        private val dialog: CancelableJobDialog
    ) : Observer<UiState> {
        override fun onChanged(t: UiState) {
            Timber.d("onDataChanged: $t")
            onState.invoke(dialog, t)
        }
    }
}
