/*
 * Loads a sticker image in the background and shows it as an editor item sized by its controller.
 * Loading starts as soon as the view is built and runs on the given executor under the given job.
 * Any failure reaches ErrorHandler, which shows a toast and a gray background on the UI thread.
 */
package app.editor.item

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.view.MotionEvent
import androidx.appcompat.widget.AppCompatImageView
import app.privilege.PrivilegeRepository
import app.util.ToastUtil
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.Target
import com.daldario.pribetro.R
import com.daldario.pribetro.template.TemplateRepo
import app.util.withMain
import timber.log.Timber
import org.koin.core.context.GlobalContext
import java.util.concurrent.ExecutorService
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlin.math.roundToInt
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch

@SuppressLint("ViewConstructor")
class StickerView(context: Context, override val controller: ElementController, executorService: ExecutorService, job: Job) : AppCompatImageView(context), CoroutineScope, ElementView {
    /**
     * Coroutines run on executor threads, stop when the job is cancelled, and send uncaught
     * failures to ErrorHandler.
     */
    override val coroutineContext: CoroutineContext = executorService.asCoroutineDispatcher().plus(job).plus(ErrorHandler(this))

    init {
        // The whole load blocks an executor thread, because the Glide submit future is awaited
        // with get.
        launch {
            val privilegeRepository: PrivilegeRepository = GlobalContext.get().get()
            val templateRepo: TemplateRepo = GlobalContext.get().get()

            // An unknown resource id throws here, so a missing sticker shows the error state
            // instead of an empty view.
            val sticker = privilegeRepository.findSticker(controller.element.resourceId)
                    ?: throw Exception("")
            val drawable = Glide.with(context).load(templateRepo.getResourceFile(sticker)).submit(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).get()
            // The drawable can only be set on the main thread.
            withMain {
                setImageDrawable(drawable)
            }
        }
    }

    override val view: StickerView = this

    override val bleeding: Float
        get() = 0f

    override fun release() {

    }

    /**
     * The measure specs are ignored in favour of the controller's scaled size.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        setMeasuredDimension(controller.width.roundToInt(), controller.height.roundToInt())
    }

    /**
     * Touches are only logged, then handled by the default image view logic.
     */
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        Timber.d("touch..." + event)
        return super.onTouchEvent(event)
    }

    companion object {
        fun showError(view: StickerView) {
            ToastUtil.show(view.context.getString(R.string.error_something_went_wrong))
            view.setBackgroundColor(Color.GRAY)
        }
    }

    /**
     * It runs on a background thread, so showError is posted to the view's UI thread.
     */
    class ErrorHandler(val view: StickerView) : CoroutineExceptionHandler, AbstractCoroutineContextElement(CoroutineExceptionHandler) {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            Timber.e("StickerView error:")
            exception.printStackTrace()
            view.post {
                showError(view)
            }
        }
    }
}
