/*
 * Downloads the ad campaign configuration in the background once a network connection exists, and
 * stores it in the campaign service's cache. doWork resolves CampaignService from Koin, fetches
 * the config, and writes it to campaignCache only when a non-null result arrives. enqueue
 * registers this as unique work under KEEP, so repeated calls do not queue a second load while one
 * is pending.
 */
package com.daldario.pribetro.work

import android.content.Context
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import app.campaign.CampaignService
import app.campaign.CampaignServiceImpl
import kotlinx.coroutines.coroutineScope
import org.koin.core.context.GlobalContext

class CampaignWork(
        appContext: Context,
        params: WorkerParameters
) : CoroutineWorker(appContext, params) {
    override suspend fun doWork(): Result = coroutineScope {
        val campaignRepo = GlobalContext.get().get<CampaignService>()
        // Any exception or a null result ends the work as failure, not retry, and leaves the
        // cached config unchanged.
        val config = try {
            (campaignRepo as CampaignServiceImpl).api.getAdCampaigns()
        } catch (e: Exception) {
            return@coroutineScope Result.failure()
        } ?: return@coroutineScope Result.failure()
        (campaignRepo as CampaignServiceImpl).campaignCache.config = config
        // Success is reported only after the new config has been written into the cache.
        Result.success()
    }

    companion object {
        fun enqueue() {
            WorkManager.getInstance().enqueueUniqueWork(
                    "campaign load",
                    ExistingWorkPolicy.KEEP,
                    OneTimeWorkRequestBuilder<CampaignWork>().setConstraints(Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build()).build()
            )
        }
    }
}
