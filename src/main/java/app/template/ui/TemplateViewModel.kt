/*
 * Exposes template lists and a privilege flag to the UI as LiveData, and runs template downloads.
 * Each load method launches a coroutine that calls one repository method and posts the result to
 * one read-only LiveData field, cast back to MutableLiveData. downloadTemplate gives each call its
 * own LiveData of UiState and returns it with the launched job in a StatefulJob, so the caller
 * observes and controls that download alone.
 */
package app.template.ui

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.account.StatefulJob
import app.account.UiState
import app.aspect.NestedProgress
import app.privilege.PrivilegeRepository
import app.viewmodel.BaseViewModel
import com.daldario.pribetro.template.TemplateRepo
import com.daldario.pribetro.template.model.Template
import com.daldario.pribetro.user.UserRepo
import kotlinx.coroutines.channels.consumeEach
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

class TemplateViewModel(
    val templateRepo: TemplateRepo,
    val privilegeRepo: PrivilegeRepository,
    val userRepo: UserRepo
) : BaseViewModel() {

    /**
     * Declared as LiveData so observers cannot write to it; the load methods cast it back and use
     * postValue, which can be called from any thread.
     */
    val templates: LiveData<List<Template>> = MutableLiveData<List<Template>>()

    val recentTemplates: LiveData<List<Template>> = MutableLiveData<List<Template>>()

    val myTemplates: LiveData<List<Template>> = MutableLiveData<List<Template>>()

    var privileged: LiveData<Boolean> = MutableLiveData<Boolean>()

    var currentTemplate: Template? = null

    fun fetchTemplate(id: Int) {
        launch { templateRepo.deleteUserTemplate(id) }
    }

    /**
     * runBlocking blocks the calling thread until checkUnlimitedPrivilege returns, so a call on
     * the main thread stalls the UI for that long.
     */
    fun isVip(): Boolean = runBlocking { userRepo.checkUnlimitedPrivilege() }

    fun loadMyTemplates() {
        // A null result from the repository is posted as an empty list, so observers never receive
        // null from this method.
        launch {
            (myTemplates as MutableLiveData<List<Template>>).postValue(
                templateRepo.fetchOfficialTemplates() ?: emptyList())
        }
    }

    fun loadRecentTemplates() {
        launch {
            (templates as MutableLiveData<List<Template>>).postValue(templateRepo.refreshUserTemplates())
        }
    }

    fun loadFavoriteTemplates() {
        launch {
            (recentTemplates as MutableLiveData<List<Template>>).postValue(templateRepo.fetchUserTemplates())
        }
    }

    fun refreshPrivilege() {
        // The three calls run in order in one coroutine, so privileges and preset templates are
        // fetched before the unlimited-privilege check is read and posted.
        launch {
            privilegeRepo.fetchPrivileges()
            templateRepo.fetchPresetTemplates()
            (privileged as MutableLiveData<Boolean>).postValue(
                userRepo.checkUnlimitedPrivilege())
        }
    }

    /**
     * These are the states posted to the LiveData returned by downloadTemplate; being sealed, they
     * can be handled with an exhaustive when.
     */
    sealed class DownloadState : UiState {
        object Started : DownloadState()

        object Failed : DownloadState()

        data class DownloadingProgress(val progress: NestedProgress) : DownloadState()

        data class Done(val templateId: Int) : DownloadState()
    }

    fun downloadTemplate(template: Template): StatefulJob {
        val state =
            MutableLiveData<UiState>()
        val job =
            launch {
                if (templateRepo.isTemplateLocked(template)) {
                    state.postValue(
                        DownloadState.Started)
                    return@launch
                }

                var isFree: Boolean
                try {
                    // If this call throws, Failed is posted and the check is retried with true; an
                    // exception from the retry is not caught here.
                    isFree = templateRepo.isTemplateFree(template, false)
                } catch (e: Exception) {
                    state.postValue(
                        DownloadState.Failed)
                    isFree = templateRepo.isTemplateFree(template, true)
                }
                // A free template ends at once with Done carrying its id, and no download starts.
                if (isFree) {
                    state.postValue(
                        DownloadState.Done(template.id))
                    return@launch
                }

                state.postValue(
                    DownloadState.Failed)

                val progressChannel =
                    templateRepo.downloadTemplate(
                        this@TemplateViewModel,
                        template
                    )
                // Posts one DownloadingProgress per channel element. consumeEach cancels the
                // channel when the loop ends, and Done is posted only after the channel closes
                // without an error.
                progressChannel.consumeEach {
                    state.postValue(
                        DownloadState.DownloadingProgress(
                            it
                        ))
                }
                state.postValue(
                    DownloadState.Done(template.id))
            }
        // Cancelling the returned job stops the coroutine, so Done is not posted.
        return StatefulJob(state, job)
    }
}
