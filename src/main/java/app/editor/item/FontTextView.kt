/*
 * Draws a template text element in a font loaded from a file, sizing the view to the laid-out text
 * plus a margin on each side. The companion's create returns null for blank or missing content.
 * Otherwise it blocks on a lookup that maps the element's resource id to a font entry and then to
 * a file, and builds the view only when that file exists. A TextLayout made from the controller
 * holds the paint and does the layout and drawing. The view reads its topOffset and boxHeight for
 * measuring and for bleeding.
 */
package app.editor.item

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.view.View
import com.daldario.pribetro.template.TemplateRepo
import app.privilege.PrivilegeRepository
import app.debug.DebugInfo
import app.global.koin
import timber.log.Timber
import java.io.File
import kotlin.math.roundToInt
import kotlinx.coroutines.runBlocking

@SuppressLint("ViewConstructor")
class FontTextView(file: File, context: Context, override val controller: ElementController) : View(context), ElementView {

    /**
     * Typeface.createFromFile runs while the view is constructed, which happens inside loadFont's
     * try, so a font file that fails to load makes create return null.
     */
    private val renderer = TextLayout(controller).apply {
        paint.color = controller.element.foreground
        paint.typeface = Typeface.createFromFile(file)
    }

    init {
        background = ColorDrawable(android.graphics.Color.TRANSPARENT)
    }

    override val view: View
        get() = this

    override val bleeding: Float
        get() = renderer.topOffset

    override fun onDraw(canvas: Canvas) {
        DebugInfo.apply {
            // The grey tint is drawn before the text so the text stays on top of it.
            if (debug) {
                canvas.drawColor(Color.argb(80, 80, 80, 80))
            }
        }
        renderer.draw(canvas)
    }

    override fun release() {
        renderer.layoutText()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // topOffset is added on both sides. For example, width 200 and topOffset 4.6 give 209.2,
        // which rounds to 209.
        val w = (renderer.controller.width + renderer.topOffset * 2).roundToInt()
        val h = (renderer.boxHeight + renderer.topOffset * 2).roundToInt()
        setMeasuredDimension(w, h)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        invalidate()
        Timber.d("base line shift = ${renderer.paint.baselineShift}")
    }

    companion object {

        fun create(context: Context, controller: ElementController): FontTextView? {
            if ((controller.element.content ?: "").isBlank()) {
                return null
            }
            // Font lookup and file resolution are suspend calls; block until they finish
            return runBlocking {
                loadFont(controller, context)
            }
        }

        private suspend fun loadFont(controller: ElementController, context: Context): FontTextView? {
            return try {
                val templateRepo: TemplateRepo = koin.get()
                val PrivilegeRepository: PrivilegeRepository = koin.get()
                PrivilegeRepository.findFont(controller.element.resourceId)?.let {
                    templateRepo.getResourceFile(it)
                }?.takeIf {
                    it.exists()
                }?.let {
                    FontTextView(it, context, controller)
                }
            } catch (e: Exception) {
                null
            }
        }
    }
}
