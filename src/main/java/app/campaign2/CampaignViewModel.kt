/*
 * Loads the campaign configuration once and hands its campaigns to the UI one at a time. A load
 * starts when the unique "campaign load" work succeeds, and also 2000 ms after loadCampaigns is
 * called; the mutex and flag let only the first load fill the queue. showNextCampaign publishes
 * the next queued holder, or emptyEvent once the queue is drained.
 */
package app.campaign2

import androidx.lifecycle.LiveData
import app.campaign.CampaignHolder
import app.campaign.CampaignService
import app.campaign.CampaignServiceImpl
import app.viewmodel.BaseViewModel
import java.util.LinkedList
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.work.WorkInfo
import androidx.work.WorkManager
import app.util.update
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class CampaignViewModel(private val campaignRepo: CampaignService) : BaseViewModel() {
    /**
     * Set under the mutex on the first fetch and never reset, so the queue is filled at most once
     * per view model.
     */
    private var configRequested = false
    private val mutex = Mutex()
    val campaignLiveData: LiveData<CampaignHolder> = MutableLiveData<CampaignHolder>()
    val emptyEvent: LiveData<Unit> = MutableLiveData<Unit>()
    private val campaignQueue = LinkedList<CampaignHolder>()

    fun loadCampaigns(owner: LifecycleOwner) {
        // Observe the work infos of the unique "campaign load" work
        val workManager = WorkManager.getInstance()
        workManager.getWorkInfosForUniqueWorkLiveData("campaign load").observe(owner, object : Observer<List<WorkInfo>> {
            override fun onChanged(list: List<WorkInfo>?) {
                if (list != null && list.isNotEmpty()) {
                    // Only the first WorkInfo is checked; states other than SUCCEEDED do nothing.
                    when (list.first().state) {
                        WorkInfo.State.SUCCEEDED -> {
                            launch {
                                fetchCampaignConfig()
                            }
                        }
                        else -> Unit
                    }
                }
            }
        })
        launch {
            // This path runs whether or not the work ever succeeds.
            delay(2000)
            fetchCampaignConfig()
        }
    }

    fun showNextCampaign() {
        if (campaignQueue.isEmpty()) {
            emptyEvent.update(Unit)
        } else {
            // poll removes the head, so each campaign is shown once, in config order.
            campaignLiveData.update(campaignQueue.poll())
        }
    }

    suspend fun fetchCampaignConfig() {
        mutex.withLock {
            if (configRequested) {
                return
            }
            configRequested = true
            // Requires campaignRepo to be a CampaignServiceImpl; any other implementation fails
            // this cast.
            val config = (campaignRepo as CampaignServiceImpl).campaignCache.config
            // A null config leaves the queue empty, so the next call emits emptyEvent.
            campaignQueue.addAll((config?.splashCampaignData ?: emptyList()).map { CampaignHolder(it) })
            showNextCampaign()
        }
    }
}
