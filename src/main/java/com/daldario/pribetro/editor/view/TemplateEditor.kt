package com.daldario.pribetro.editor.view

import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import android.view.View
import app.editor.item.ElementView
import app.editor.item.PhotoView
import app.log.Logger
import app.privilege.PrivilegeRepository
import app.util.ToastUtil
import app.util.withMain
import com.bumptech.glide.Glide
import com.daldario.pribetro.R
import com.daldario.pribetro.editor.main.MainEditorViewModel
import com.daldario.pribetro.template.TemplateRepo
import com.daldario.pribetro.template.model.Template
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.koin.core.context.GlobalContext

class TemplateEditor(context: Context, attr: AttributeSet?) : BaseEditor(context, attr) {

    object TemplateRepoProvider : Function0<TemplateRepo> {
        override fun invoke(): TemplateRepo = GlobalContext.get().koin.get(TemplateRepo::class, null, null)
    }

    object BackgroundRepoProvider : Function0<PrivilegeRepository> {
        override fun invoke(): PrivilegeRepository = GlobalContext.get().koin.get(PrivilegeRepository::class, null, null)
    }

    object ScopeFactory : Function0<Job> {
        /**
         * Each call makes a new, independent Job.
         */
        override fun invoke() = Job()
    }

    var template: Template? = null

    /**
     * Resolved from Koin on first read, so Koin must already be started by then.
     */
    private val templateRepo: TemplateRepo by lazy(TemplateRepoProvider)

    private val backgroundRepo: PrivilegeRepository by lazy(BackgroundRepoProvider)

    // Loads the background with the given id at the editor's size and applies it.
    class LoadBackgroundTask(private val editor: TemplateEditor, val backgroundId: Int) : Runnable {
        override fun run() {
            editor.launch {
                // The id is stored before the lookup and load, so the template keeps the new id
                // even if either of them throws.
                editor.template?.backgroundId = backgroundId
                val background = editor.backgroundRepo.findBackground(backgroundId)
                val request = Glide.with(editor)
                    .load(editor.templateRepo.getResourceFile(background))
                    .submit(editor.width, editor.height)
                // get() blocks the calling thread until Glide finishes and rethrows any load
                // failure, so a failed load ends this coroutine before the background is touched.
                val image = request.get()
                // The view's background is only assigned on the main thread.
                withMain {
                    editor.background = image
                }
            }
        }
    }

    class SetPhotoCoroutine(
        private val photo: PhotoView,
        private val bitmap: Bitmap
    ) : suspend (CoroutineScope) -> Unit {
        override suspend fun invoke(scope: CoroutineScope) {
            photo.setPhoto(bitmap)
        }
    }

    class ErrorHandler(
        key: CoroutineContext.Key<*>,
        val editor: TemplateEditor
    ) : AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            Logger.log("editor error:")
            exception.printStackTrace()
            // Only that exact error shows the max-photos tip; any other throwable gets the generic
            // message.
            if (exception == MainEditorViewModel.MaxPhotosError) {
                ToastUtil.show(editor.context.getString(R.string.tips_max_photos))
            } else {
                ToastUtil.show(editor.context.getString(R.string.error_something_went_wrong))
            }
        }
    }

    object ToEditorViewOrNull : (View) -> ElementView? {
        /**
         * Returns null for children that are not ElementView.
         */
        override fun invoke(view: View) = view as? ElementView
    }

    object ToEditorChild :
        (View) -> ElementView {
        /**
         * Throws ClassCastException for any child that is not ElementView.
         */
        override fun invoke(view: View) = view as ElementView
    }

    object ToEditorView :
        (View) -> ElementView {
        override fun invoke(view: View) = view as ElementView
    }

    object ToPhotoView :
        (View) -> ElementView {
        override fun invoke(view: View) = view as ElementView
    }
}
