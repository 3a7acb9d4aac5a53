/*
 * Runs the editor's two save flows as coroutines, and each reports its progress through its own
 * new LiveData, returned with the job in a StatefulJob. Both flows read the template from
 * globalEditorViewModel, which must be assigned first. A null template throws before any state is
 * posted. saveTemplate uploads the template with its preview between ExportState posts. savePhoto
 * renders the template to a bitmap and writes it as a JPEG between SaveState posts.
 */
package app.editor.load

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Environment
import androidx.lifecycle.MutableLiveData
import app.account.StatefulJob
import app.account.UiState
import app.editor.FilterPhotoCache
import app.editor.TemplateRenderer
import app.editor.model.EditorViewModel
import app.template.TemplateRepoImpl
import app.viewmodel.BaseViewModel
import com.daldario.pribetro.template.TemplateRepo
import app.util.toFile
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import java.io.File
import java.util.UUID

class TemplateSaveViewModel(
    private val appContext: Context,
    private val templateRepo: TemplateRepo
) : BaseViewModel() {
    lateinit var globalEditorViewModel: EditorViewModel

    sealed class SaveState : UiState {
        object Saving : SaveState()
        object Saved : SaveState()
    }
    sealed class ExportState : UiState {
        object Exporting : ExportState()
        object Exported : ExportState()
    }

    fun saveTemplate(): StatefulJob {
        val liveData = MutableLiveData<UiState>()
        val job = launch {
            val template = globalEditorViewModel.template ?: throw IllegalStateException()
            template.filterEmptyTextElements()
            // The upload below throws unless templateRepo is a TemplateRepoImpl and preview is
            // set.
            liveData.postValue(ExportState.Exporting)

            (templateRepo as TemplateRepoImpl).uploadTemplate(template, globalEditorViewModel.preview!!)

            liveData.postValue(ExportState.Exported)
        }

        return StatefulJob(liveData, job)
    }

    fun savePhoto(photoManager: FilterPhotoCache): StatefulJob {
        val liveData = MutableLiveData<UiState>()
        val job = launch {
            val template = globalEditorViewModel.template ?: throw IllegalStateException()
            liveData.postValue(SaveState.Saving)

            val renderer = TemplateRenderer(template)
            // Rendering is started in the view model's scope rather than as a child of this
            // coroutine. CancelLoadHandler runs however the render finishes.
            val rendererJob = this@TemplateSaveViewModel.async {
                renderer.renderTemplate(photoManager)
            }
            rendererJob.invokeOnCompletion(CancelLoadHandler(renderer))
            val bitmap = rendererJob.await()

            val directory =
                File(
                    Environment.getExternalStorageDirectory(),
                    Environment.DIRECTORY_PICTURES + "/Pribetro"
                )
            directory.mkdirs()
            // A random UUID name gives each save its own new file.
            val imageFile = File(directory, UUID.randomUUID().toString() + ".jpg")
            bitmap.toFile(imageFile)
            // Let the media scanner index the saved image
            Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE).also { intent ->
                intent.data = Uri.fromFile(imageFile)
                appContext.sendBroadcast(intent)
            }
            // The bitmap is recycled only after it has been written and scanned, because a
            // recycled bitmap can't be used again.
            bitmap.recycle()
            liveData.postValue(SaveState.Saved)
        }

        return StatefulJob(liveData, job)
    }
}
