/*
 * Draws a template onto one fixed 1800×3200 bitmap. The background goes down first, stretched over
 * the whole canvas, then each element in list order, so later elements cover earlier ones. Photos
 * come from the FilterPhotoCache by element id, while stickers and fonts are found through
 * PrivilegeRepository and loaded from files that TemplateRepoImpl supplies. Every element is drawn
 * inside drawTransformed. The same bitmap is reused by every render and returned as is, so release
 * must wait until callers are done with it.
 */
package app.editor

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PaintFlagsDrawFilter
import android.graphics.RectF
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import app.editor.item.ElementController
import app.editor.item.TextLayout
import app.privilege.PrivilegeRepository
import app.template.TemplateRepoImpl
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.Target
import com.daldario.pribetro.privilege.model.resource.Background
import com.daldario.pribetro.privilege.model.resource.Filter
import com.daldario.pribetro.privilege.model.resource.Font
import com.daldario.pribetro.privilege.model.resource.Sticker
import com.daldario.pribetro.template.TemplateRepo
import com.daldario.pribetro.template.model.Template
import app.global.globalContext
import app.global.koin
import timber.log.Timber
import kotlin.math.roundToInt

class TemplateRenderer(private val template: Template) {

    private val photoScale = 0.18F
    private val templateRepo by lazy { koin.get<TemplateRepo>() }
    /**
     * ARGB_8888 takes 4 bytes per pixel, so this one target is 1800×3200×4 = 23,040,000 bytes. It
     * is allocated with the renderer and shared by all calls to renderTemplate.
     */
    private val bitmap = Bitmap.createBitmap(1800, 3200, Bitmap.Config.ARGB_8888)
    private val paint = Paint()

    init {
        paint.isAntiAlias = true
        paint.isFilterBitmap = true
    }

    fun release() {
        Timber.d("cleanup")
        // This recycles the very bitmap that renderTemplate returned, so no caller may still be
        // drawing or reading it.
        bitmap.recycle()
    }

    private suspend fun drawBackground(canvas: Canvas, context: Context, data: Background) {
        // Glide's get() blocks until the image is decoded at its original size. setBounds then
        // stretches it to the full canvas, ignoring its aspect ratio.
        val drawable = Glide.with(context)
            .load((templateRepo as TemplateRepoImpl).getResourceFile(data))
            .submit(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
            .get() as Drawable

        drawable.setBounds(0, 0, 1800, 3200)
        drawable.draw(canvas)
    }

    private suspend fun drawPhoto(canvas: Canvas, cache: FilterPhotoCache, controller: ElementController) {
        Timber.v("photo scale = ${controller.scale}")
        Timber.v("photo scaledWidth = ${controller.width}")
        Timber.v("photo scaledHeight = ${controller.height}")
        Timber.v("photo width = ${controller.element.width}")
        Timber.v("photo weight = ${controller.element.height}")

        // The cached bitmap is force-unwrapped inside the block, so a missing id throws there, and
        // drawTransformed's finally still restores the canvas.
        val filter = cache.loadBitmap(controller.id)

        drawTransformed(canvas, controller) {
            // The destination rect runs from the local origin to the controller's scaled size, so
            // the bitmap is resized to the element's scaled size.
            drawBitmap(filter!!, null, RectF(0F, 0F, controller.width, controller.height), paint)
        }
    }

    // Runs the block in the element's local space: origin at its top-left corner, rotated around its center.
    private suspend fun drawTransformed(canvas: Canvas, controller: ElementController, block: suspend Canvas.() -> Unit) {
        val renderMatrix = Matrix()

        // For example, a center of (900,1600) with width 400 and height 200 gives a translation of
        // (700,1500). postRotate then turns the result around the center in canvas coordinates.
        val translateX = controller.centerX - controller.width * 0.5f
        val translateY = controller.centerY - controller.height * 0.5f
        renderMatrix.setTranslate(translateX, translateY)
        renderMatrix.postRotate(controller.rotation, controller.centerX, controller.centerY)

        val count = canvas.save()
        canvas.concat(renderMatrix)
        try {
            canvas.block()
        } finally {
            canvas.restoreToCount(count)
        }
    }

    private suspend fun drawSticker(canvas: Canvas, context: Context, data: Sticker, controller: ElementController) {
        drawTransformed(canvas, controller) {
            // The drawable is decoded at the rounded element size, so a width of 120.6 becomes
            // 121.
            val drawable = Glide.with(context)
                .load((templateRepo as TemplateRepoImpl).getResourceFile(data))
                .submit(controller.width.roundToInt(), controller.height.roundToInt())
                .get() as Drawable

            drawable.setBounds(0, 0, controller.width.roundToInt(), controller.height.roundToInt())
            drawable.draw(this)
        }
    }

    private suspend fun drawText(canvas: Canvas, data: Font, controller: ElementController) {
        drawTransformed(canvas, controller) {
            val layout = TextLayout(controller)
            layout.paint.color = controller.element.foreground

            // A new Typeface is read from the font file for each text element.
            layout.paint.typeface = Typeface.createFromFile((templateRepo as TemplateRepoImpl).getResourceFile(data))

            layout.layoutText()
            save()
            // This shifts the text up and left by the same topOffset. The inner save/restore
            // undoes only this shift, not the element transform.
            translate(-layout.topOffset, -layout.topOffset)
            layout.draw(canvas)
            restore()
        }
    }

    suspend fun renderTemplate(cache: FilterPhotoCache): Bitmap {
        val repo = koin.get<PrivilegeRepository>()
        val context = globalContext

        val canvas = Canvas(bitmap)
        // Adds the anti-alias flag to every paint drawn on this canvas, including the one
        // TextLayout uses.
        canvas.drawFilter = PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG)

        drawBackground(canvas, context, repo.findBackground(template.backgroundId))

        var filter: Filter? = null

        for (element in template.elements) {
            val controller = ElementController(element)
            // photoScale is a nonzero constant, so every element ends with scale set to 0.18.
            if (controller.scale != photoScale && photoScale != 0F) {
                controller.scale = photoScale
            }
            // Matching is exact on the string, and element types other than these three draw
            // nothing.
            when (element.type) {
                "photo" -> {
                    if (filter == null) filter = repo.findFilter(element.resourceId)!!
                    drawPhoto(canvas, cache, controller)
                }
                "sticker" -> {
                    drawSticker(canvas, context, repo.findSticker(element.resourceId)!!, controller)
                }
                "text" -> {
                    val wire = repo.findFont(element.resourceId)!!
                    drawText(canvas, wire, controller)
                }
            }
        }

        // The shared bitmap itself is returned, not a copy, so the next render draws over it.
        return bitmap
    }
}
