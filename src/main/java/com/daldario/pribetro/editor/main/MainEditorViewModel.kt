/*
 * Drives the main editor screen. It loads a template into a shared EditorViewModel, publishes
 * selectable backgrounds, filters and stickers as LiveData, and checks whether the user gets a
 * resource free before downloading it. Each public operation launches a coroutine and returns a
 * StatefulJob paired with its own MutableLiveData of UiState, so callers watch progress per call.
 * globalEditorViewModel must be assigned before any method runs, since every method reads it.
 * loadEditor publishes the lists twice: first from the shared lists already held, then again after
 * privileges are fetched and have replaced those lists' contents.
 */
package com.daldario.pribetro.editor.main

import androidx.lifecycle.LiveData
import app.account.StatefulJob
import app.account.UiState
import app.editor.main.SelectableResource
import app.editor.model.EditorViewModel
import app.privilege.PrivilegeRepository
import app.viewmodel.BaseViewModel
import com.daldario.pribetro.privilege.model.resource.Background
import com.daldario.pribetro.privilege.model.resource.Filter
import com.daldario.pribetro.privilege.model.resource.Sticker
import com.daldario.pribetro.template.TemplateRepo
import com.daldario.pribetro.template.model.Template
import com.daldario.pribetro.user.UserRepo
import androidx.lifecycle.MutableLiveData
import app.util.update
import kotlinx.coroutines.channels.consume
import kotlinx.coroutines.launch

class MainEditorViewModel(
    val templateRepo: TemplateRepo,
    val privilegeRepo: PrivilegeRepository,
    val userRepo: UserRepo,
) : BaseViewModel() {

    /**
     * Reading this before it is assigned throws UninitializedPropertyAccessException, so the owner
     * must set it before calling loadEditor or any download method.
     */
    lateinit var globalEditorViewModel: EditorViewModel

    /**
     * Exposed as read-only LiveData but backed by MutableLiveData, so only this class publishes
     * new lists, through update.
     */
    val backgroundItems: LiveData<List<SelectableResource>> = MutableLiveData()
    val filterItems: LiveData<List<SelectableResource>> = MutableLiveData()
    val stickers: LiveData<List<Sticker>> = MutableLiveData()

    /**
     * Returns without publishing when no template is loaded. A default filter is chosen only when
     * none is selected yet. For example, a photo element with resourceId "7" and filters with ids
     * 3 and 7 selects filter 7 and marks only that entry. With no match, every entry is
     * unselected. toInt throws if the resourceId is not numeric.
     */
    fun updateFilterItems() {
        val template = globalEditorViewModel.template ?: return
        if (globalEditorViewModel.selectedFilter == null) {
            // Default to the filter used by the template's photo element
            val id = template.elements.firstOrNull { it.type == "photo" }?.resourceId
            globalEditorViewModel.selectedFilter = if (id != null) {
                globalEditorViewModel.filters.firstOrNull {
                    it.id == id.toInt()
                }
            } else {
                null
            }
        }
        // Copied to a local so the null check below can smart-cast it.
        val selected = globalEditorViewModel.selectedFilter
        val list = globalEditorViewModel.filters.map {
            SelectableResource(it, selected != null && it.id == selected.id)
        }
        filterItems.update(list)
    }

    fun loadEditor(): StatefulJob {
        val state = MutableLiveData<UiState>()
        return StatefulJob(state, launch {
            // The template is fetched only when none is held, and only then is InitializeStarted
            // posted. selectedIndex must be non-null here or the !! throws.
            if (globalEditorViewModel.template == null) {
                state.postValue(InitializeState.InitializeStarted)
                val id = globalEditorViewModel.selectedIndex!!
                globalEditorViewModel.template = templateRepo.findTemplateById(id)
            }

            // If the repository finds no template, the job ends without posting InitializeDone.
            val template = globalEditorViewModel.template ?: return@launch
            backgroundItems.update(globalEditorViewModel.backgrounds.map {
                SelectableResource(it, it.id == template.backgroundId)
            })
            updateFilterItems()
            stickers.update(globalEditorViewModel.stickers)

            // Posted before privileges are fetched, so the screen can show the template while the
            // lists below may still change.
            state.postValue(InitializeState.InitializeDone(template))

            // Refresh the resource lists with the user's current privileges
            val privileges = privilegeRepo.fetchPrivileges()
            val currentTemplate = globalEditorViewModel.template
            if (currentTemplate != null && privileges != null) {
                // Contents are cleared and refilled in place, so anything holding these same list
                // objects sees the new items. When privileges is null, the old lists stay.
                globalEditorViewModel.backgrounds.clear()
                globalEditorViewModel.filters.clear()
                globalEditorViewModel.stickers.clear()
                globalEditorViewModel.backgrounds.addAll(privileges.backgrounds)
                globalEditorViewModel.filters.addAll(privileges.filters)
                globalEditorViewModel.stickers.addAll(privileges.stickers)

                backgroundItems.update(globalEditorViewModel.backgrounds.map {
                    SelectableResource(it, it.id == currentTemplate.backgroundId)
                })
                updateFilterItems()
                stickers.update(globalEditorViewModel.stickers)
            }
        })
    }

    /**
     * Non-free backgrounds post BackgroundIdle and stop. Otherwise a download runs only when the
     * resource is not cached, each progress value from the channel is posted, and consume cancels
     * the channel when the block exits. Done is posted whether or not a download was needed.
     */
    fun downloadBackground(background: Background): StatefulJob {
        val state = MutableLiveData<UiState>()
        return StatefulJob(state, launch {
            val isFree = userRepo.isResourceFree(background)
            if (!isFree) {
                state.postValue(BackgroundDownloadState.BackgroundIdle)
                return@launch
            }
            if (!templateRepo.isResourceCached(background)) {
                templateRepo.downloadResource(this@MainEditorViewModel, background).consume {
                    for (progress in this) {
                        state.postValue(BackgroundDownloadState.DownloadingBackground(progress.toFloat()))
                    }
                }
            }
            state.postValue(BackgroundDownloadState.Done(background))
        })
    }

    fun downloadFilter(filter: Filter): StatefulJob {
        val state = MutableLiveData<UiState>()
        return StatefulJob(state, launch {
            val isFree = userRepo.isResourceFree(filter)
            if (!isFree) {
                state.postValue(FilterDownloadState.FilterIdle)
                return@launch
            }
            if (!templateRepo.isResourceCached(filter)) {
                templateRepo.downloadResource(this@MainEditorViewModel, filter).consume {
                    for (progress in this) {
                        state.postValue(FilterDownloadState.DownloadingFilter(progress.toFloat()))
                    }
                }
            }
            // The only download that changes the shared selection. filterItems is not republished
            // here, so the marked entry changes on the next updateFilterItems call.
            globalEditorViewModel.selectedFilter = filter
            state.postValue(FilterDownloadState.Done(filter))
        })
    }

    fun downloadSticker(sticker: Sticker): StatefulJob {
        val state = MutableLiveData<UiState>()
        return StatefulJob(state, launch {
            val isFree = userRepo.isResourceFree(sticker)
            if (!isFree) {
                state.postValue(StickerDownloadState.StickerIdle)
                return@launch
            }
            if (!templateRepo.isResourceCached(sticker)) {
                templateRepo.downloadResource(this@MainEditorViewModel, sticker).consume {
                    for (progress in this) {
                        state.postValue(StickerDownloadState.DownloadingSticker(progress.toFloat()))
                    }
                }
            }
            // AddSticker is the final state; the sticker is not added to any list here.
            state.postValue(StickerDownloadState.AddSticker(sticker))
        })
    }

    /**
     * States posted by loadEditor. InitializeDone carries the template that the lists were built
     * from.
     */
    sealed class InitializeState : UiState {
        object InitializeStarted : InitializeState()
        data class InitializeDone(val template: Template) : InitializeState()
    }

    sealed class FilterDownloadState : UiState {
        object FilterIdle : FilterDownloadState()
        data class DownloadingFilter(val progress: Float) : FilterDownloadState()
        data class Done(val filter: Filter) : FilterDownloadState()
    }

    sealed class StickerDownloadState : UiState {
        object StickerIdle : StickerDownloadState()
        data class DownloadingSticker(val progress: Float) : StickerDownloadState()
        data class AddSticker(val sticker: Sticker) : StickerDownloadState()
    }

    sealed class BackgroundDownloadState : UiState {
        object BackgroundIdle : BackgroundDownloadState()
        data class DownloadingBackground(val progress: Float) : BackgroundDownloadState()
        data class Done(val background: Background) : BackgroundDownloadState()
    }

    object MaxPhotosError : Exception()
}
