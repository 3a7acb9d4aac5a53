package app.campaign2

import androidx.lifecycle.LiveData
import app.campaign.CampaignHolder
import app.campaign.CampaignService
import app.campaign.CampaignServiceImpl
import app.viewmodel.BaseViewModel
import java.util.LinkedList
import k.n.l_2
import k.n.q_2
import k.n.s
import k.n.t
import k.z.n_2
import k.z.r.g_2
import k.z.r.n.m_2
import k.z.r.o.d
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class CampaignViewModel(private val campaignRepo: CampaignService) : BaseViewModel() {
    private var configRequested = false
    private val mutex = Mutex()
    val campaignLiveData: LiveData<CampaignHolder> = s<CampaignHolder>()
    val emptyEvent: LiveData<Unit> = s<Unit>()
    private val campaignQueue = LinkedList<CampaignHolder>()

    fun loadCampaigns(owner: l_2) {
        // Observe the work infos of the unique "campaign load" work
        val workManager = k.z.o_2.a() as g_2
        val data = (workManager.c_3.o() as m_2).f("campaign load")
        val mapper = k.z.r.n.j.q
        val taskExecutor = workManager.d
        val lock = Any()
        val mediator = q_2<List<n_2>>()
        mediator.a(data, d(taskExecutor, lock, mapper, mediator))
        workManager.j.a(mediator).a(owner, object : t<List<n_2>> {
            override fun a(list: List<n_2>?) {
                if (list != null && list.isNotEmpty()) {
                    // Only the first work info's state is checked.
                    when (list.first().b_5) {
                        n_2.a.SUCCEEDED -> {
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
            // Fallback that loads the config after 2000 ms even if the work never succeeds;
            // whichever call comes second becomes a no-op.
            delay(2000)
            fetchCampaignConfig()
        }
    }

    fun showNextCampaign() {
        if (campaignQueue.isEmpty()) {
            k.v.s.a(emptyEvent, Unit)
        } else {
            k.v.s.a(campaignLiveData, campaignQueue.poll())
        }
    }

    suspend fun fetchCampaignConfig() {
        mutex.withLock {
            // Both the work-success observer and the delayed launch call this; checking and
            // setting the flag under the mutex lets only the first caller read the cache.
            if (configRequested) {
                return
            }
            configRequested = true
            val config = (campaignRepo as CampaignServiceImpl).getCampaignCache2().config
            // A null config adds nothing, so the queue stays empty and the call below fires
            // emptyEvent.
            campaignQueue.addAll((config?.splashCampaignData ?: emptyList()).map { CampaignHolder(it) })
            showNextCampaign()
        }
    }
}
