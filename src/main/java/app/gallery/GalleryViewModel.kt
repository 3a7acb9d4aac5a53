/*
 * Lists device images by folder and tracks a capped multi-selection of them, and also downloads
 * templates while reporting progress. loadImages fills the private allImages and folderList, then
 * calls filterByFolder to publish a view through the images and folders LiveData. toggleSelection
 * flips the selected flag on ImageEntry objects, and that flag is shared between allImages and the
 * published lists. The selected entries are read back through selectedImages. downloadTemplate is
 * separate from the image flow: its LiveData moves from Downloading updates to a single Done.
 */
package app.gallery

import android.content.Context
import android.provider.MediaStore
import androidx.lifecycle.MutableLiveData
import app.account.StatefulJob
import app.account.UiState
import app.aspect.NestedProgress
import app.template.TemplateRepoImpl
import app.viewmodel.BaseViewModel
import com.daldario.pribetro.R
import com.daldario.pribetro.template.TemplateRepo
import kotlinx.coroutines.channels.consumeEach
import kotlinx.coroutines.launch

class GalleryViewModel(private val appContext: Context, private val templateRepo: TemplateRepo) : BaseViewModel() {
    /**
     * Upper limit on selected images, which toggleSelection checks before it selects another one.
     */
    var maxSelection = 9
    val message: MutableLiveData<String> = MutableLiveData()
    val selectedCount: MutableLiveData<Int> = MutableLiveData()
    val images: MutableLiveData<List<ImageEntry>> = MutableLiveData()
    val folders: MutableLiveData<List<Folder>> = MutableLiveData()

    private val allImages = ArrayList<ImageEntry>()
    private val folderList = ArrayList<Folder>()

    /**
     * Reads the flags in allImages, so selections made under any folder filter are included.
     */
    val selectedImages: List<CacheEntry>
        get() = allImages.filter { it.selected }

    fun filterByFolder(folderId: String) {
        launch {
            // Exactly one folder ends up selected, or none if folderId matches nothing.
            folderList.forEach { it.selected = it.id == folderId }
            folders.postValue(folderList)
            // "*ALL" is the synthetic folder that loadImages adds. Filtering keeps the same
            // ImageEntry objects.
            images.postValue(if (folderId == "*ALL")
                allImages
            else
                allImages.filter { it.folderId == folderId })
        }
    }

    fun toggleSelection(imageId: Int) {
        launch {
            val count = selectedCount.value ?: 0
            val item = allImages.single { it.imageId == imageId }
            // Deselecting is always allowed. With maxSelection 9 and a count of 9, an unselected
            // image posts the message, while a selected one drops the count to 8.
            if (!item.selected && count >= maxSelection) {
                message.postValue(appContext.getString(R.string.format_max_pick_x_photos, maxSelection))
            } else {
                val imgs = images.value ?: return@launch
                val img = imgs.single { it.imageId == imageId }
                // This is the same object that is in allImages, so the count on the next line
                // includes the change.
                img.selected = !img.selected
                images.postValue(imgs)
                selectedCount.postValue(allImages.count { it.selected })
            }
        }
    }

    fun loadImages() {
        launch {
            allImages.clear()
            folderList.clear()
            val projection = arrayOf(
                    MediaStore.Images.ImageColumns._ID,
                    MediaStore.Images.ImageColumns.DATA,
                    MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME,
                    MediaStore.Images.ImageColumns.BUCKET_ID,
                    MediaStore.Images.ImageColumns.DATE_ADDED
            )
            val sort = MediaStore.Images.ImageColumns.DATE_ADDED + " DESC"
            // Newest first. The getters below read columns by index in the order of the
            // projection.
            val cursor = appContext.contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, sort)
            cursor?.use {
                while (cursor.moveToNext()) {
                    val id = cursor.getInt(0)
                    val data = cursor.getString(1)
                    val folderName = cursor.getString(2)
                    val folderId = cursor.getString(3)
                    val time = cursor.getLong(4)
                    allImages += ImageEntry(folderId, id, data, time)
                    // A folder takes its name from its first row, because later rows with the same
                    // bucket id are skipped.
                    if (folderList.find { it.id == folderId } == null)
                        folderList += Folder(folderId, folderName ?: "", false)
                }
            }
            // Put first and preselected, to match the filterByFolder("*ALL") call below.
            folderList.add(0, Folder("*ALL", "All", true))
            selectedCount.postValue(0)
            filterByFolder("*ALL")
        }
    }

    fun downloadTemplate(templateId: Int): StatefulJob {
        val progress = MutableLiveData<UiState>()
        val job = launch {
            templateRepo as TemplateRepoImpl

            val template = templateRepo.findPresetTemplate(templateId)!!
            val downloading = templateRepo.downloadTemplate(this@GalleryViewModel, template)
            // Emits one Downloading per channel item, then Done once the channel closes.
            downloading.consumeEach {
                progress.postValue(DownloadState.Downloading(it))
            }
            progress.postValue(DownloadState.Done(template.id))
        }
        return StatefulJob(progress, job)
    }

    data class Folder(val id: String, val name: String, var selected: Boolean)

    class ImageEntry(val folderId: String, val imageId: Int, path: String, createdTime: Long) : CacheEntry(path, createdTime) {
        var selected = false
    }

    sealed class DownloadState : UiState {
        data class Downloading(val progress: NestedProgress) : DownloadState()
        data class Done(val templateId: Int) : DownloadState()
    }
}
