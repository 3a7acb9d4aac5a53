/*
 * Reports an app launch to the server in the background once a network connection is available, by
 * taking the user repository from Koin and calling its API. enqueue registers this as unique work
 * named "cool launch" with KEEP, so further calls are ignored while one is pending or running.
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
import app.user.repo.UserRepositoryImpl
import com.daldario.pribetro.user.UserRepo
import kotlinx.coroutines.coroutineScope
import org.koin.core.context.GlobalContext

class AppCoolLaunchWork(
        appContext: Context,
        params: WorkerParameters
) : CoroutineWorker(appContext, params) {
    override suspend fun doWork(): Result = coroutineScope {
        // The cast throws if Koin binds a different UserRepo implementation, and the work then
        // fails.
        val userRepo = GlobalContext.get().get<UserRepo>() as UserRepositoryImpl
        userRepo.api.reportCoolLaunch()
        // Reached only if reportCoolLaunch does not throw; an exception propagates out of doWork
        // instead.
        Result.success()
    }

    companion object {
        fun enqueue() {
            WorkManager.getInstance().enqueueUniqueWork(
                    "cool launch",
                    ExistingWorkPolicy.KEEP,
                    OneTimeWorkRequestBuilder<AppCoolLaunchWork>().setConstraints(Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build()).build()
            )
        }
    }
}
