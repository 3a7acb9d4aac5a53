/*
 * Renders a bitmap through a filter pipeline drawn offscreen and returns the result as a new
 * bitmap. The constructor builds one EGL pbuffer surface and an AdjustFilterController around it.
 * renderFilter binds the input bitmap as a texture, loads the filter resource chosen by
 * FilterUris, pushes the FilterSettings values into the controller, draws, and reads the pixels
 * back. renderMediaFile and renderThumbnail only prepare an input bitmap and a size before calling
 * renderFilter. All calls on one instance share the controller, its GL surface and lastUri, so
 * each call overwrites the state the previous one left.
 */
package app.filter.shader

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.opengl.EGL14
import android.opengl.GLES20
import android.util.Log
import app.editor.model.FilterSettings
import app.filter.AdjustHolder
import app.filter.RenderState
import app.gallery.CacheEntry
import app.gl.egl.EglCore
import app.gl.egl.PbufferSurface
import app.video.decoder.BitmapTexture
import app.video.decoder.TextureSource
import com.bumptech.glide.Glide
import com.daldario.pribetro.template.TemplateRepo
import app.global.globalContext
import app.global.koin
import kotlinx.coroutines.runBlocking
import timber.log.Timber
import java.io.File
import java.nio.IntBuffer

class FilterRenderer {
    val pipeline: AdjustFilterController

    init {
        // The pbuffer and the first viewport are both 128x128; renderFilter later sets the
        // viewport to each output size.
        val targetSize = 128
        val eglCore: EglCore = EglCore(null, 0)
        val pbufferSurface = PbufferSurface(eglCore, targetSize, targetSize, true)

        val adjustParam = AdjustFilterController.AdjustBuilder().apply {
            source = pbufferSurface
            enabled = false
            visible = false
        }
        // A preset render state is only taken over when graph or adjust rendering is enabled
        val renderState = (if (adjustParam.visible || adjustParam.enabled) adjustParam.state else null)
                ?: RenderState()
        val adjustHolder = adjustParam.listener ?: AdjustHolder()
        pipeline = AdjustFilterController(
                adjustHolder =  adjustHolder,
                graphSettingHolder =  renderState,
                withPipeline =  adjustParam.visible,
                withVignette =  adjustParam.enabled,
                strength =  adjustParam.strength,
                source =  adjustParam.source
        )
        pipeline.renderer.viewport.setSize(targetSize, targetSize)
    }

    /**
     * URI of the filter resource loaded last; loadFromUri runs only when a render picks a
     * different URI, so repeated renders with one filter skip it.
     */
    var lastUri: Uri? = null
    private val templateRepo: TemplateRepo by lazy {
        koin.get<TemplateRepo>()
    }

    val context by lazy {
        globalContext
    }

    /**
     * Output size is the filter's scale fitted to width and height when both are given, otherwise
     * to the bitmap's own size. runBlocking waits for the URI lookup on the calling thread. The
     * result has exactly the fitted, truncated size.
     */
    fun renderFilter(bitmap: Bitmap, thumbnail: Boolean, settings: FilterSettings, timestamp: Long, width: Int?, height: Int?): Bitmap {
        val widthAndHeight: Pair<Number, Number> = if (width != null && height != null) {
            settings.filter.scale.fit(width.toFloat(), height.toFloat())
        } else {
            settings.filter.scale.fit(bitmap.width.toFloat(), bitmap.height.toFloat())
        }
        val targetWidth = widthAndHeight.first.toInt()
        val targetHeight = widthAndHeight.second.toInt()

        // The texture lives only for this call: InputBinder uploads the bitmap into it when the
        // renderer asks for input, and it is released before returning.
        val texture = BitmapTexture(false, false)
        pipeline.renderer.setTextureLoader(InputBinder(texture, bitmap))
        pipeline.graphSettingHolder.setBackgroundColor(0)
        val uri = runBlocking { FilterUris.getFilterUri(settings.filter, templateRepo, thumbnail) }
        if (uri != lastUri) {
            lastUri = uri
            pipeline.graphSettingHolder.loadFromUri(uri)
        }
        val exposure = settings.exposure
        // A missing exposure is filled in from the holder, so the caller's settings record the
        // value used; a given exposure is stored and also queued to the holder's renderer as a
        // rotation.
        if (exposure == null) {
            settings.exposure = pipeline.graphSettingHolder.exposure
        } else {
            val holder = pipeline.graphSettingHolder
            holder.exposure = exposure
            holder.enqueue { holder.renderer?.setRotation(exposure) }
        }
        // The settings mean what the filter screen stores: index is the seek bar's level,
        // intensity the seed, and brightness to fade the gesture's offset, focus, rotation, pivot
        // and alpha.
        pipeline.setScale((settings.index ?: settings.filter.defaultValue).toFloat())
        settings.intensity?.let { pipeline.graphSettingHolder.setSeed(it) }
        pipeline.setOffset(settings.brightness, settings.contrast)
        pipeline.setFocus(settings.saturation, settings.warmth)
        pipeline.setRotation(settings.sharpness)
        pipeline.setPivot(settings.vignette, settings.grain)
        pipeline.setAlpha(settings.fade)
        pipeline.renderer.setViewportSize(targetWidth, targetHeight)
        pipeline.graphSettingHolder.setTime(timestamp * 1000)
        // The pbuffer's context must be current before render and glReadPixels, since both act on
        // the context current on this thread.
        pipeline.source?.makeCurrent()
        pipeline.renderer.render(true)
        pipeline.source?.let {
            if (!EGL14.eglSwapBuffers(it.eglCore.eglDisplay, it.eglSurface)) {
                Log.d("EglSurfaceBase", "WARNING: swapBuffers() failed")
            }
        }
        val retBitmap: Bitmap?
        if (targetWidth != 0 && targetHeight != 0) {
            val pixelArray = IntArray(targetWidth * targetHeight)
            val buf = IntBuffer.allocate(targetWidth * targetHeight)
            // Each pixel's four RGBA bytes land in one Int; copyPixelsFromBuffer later copies
            // those bytes unchanged into the ARGB_8888 bitmap.
            GLES20.glReadPixels(0, 0, targetWidth, targetHeight, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buf)
            val glRows = buf.array()
            // GL rows start at the bottom, bitmap rows at the top
            for (i in 0 until targetHeight) {
                // With targetHeight 3, GL row 0 goes to bitmap row 2 and row 2 to row 0.
                System.arraycopy(glRows, i * targetWidth, pixelArray, (targetHeight - i - 1) * targetWidth, targetWidth)
            }
            retBitmap = Bitmap.createBitmap(targetWidth, targetHeight, Bitmap.Config.ARGB_8888)
            retBitmap.copyPixelsFromBuffer(IntBuffer.wrap(pixelArray))
        } else {
            retBitmap = null
        }
        texture.release()
        return retBitmap!!
    }

    fun renderMediaFile(media: CacheEntry, fd: FilterSettings): Bitmap {
        val begin = System.currentTimeMillis()
        val path = media.path
        val option = BitmapFactory.Options()
        // Only the bounds are decoded here, to size the real load without reading pixels.
        option.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, option);
        val maxSize = 1000
        // Int.MIN_VALUE is Glide's Target.SIZE_ORIGINAL, so images within 1000 on both sides load
        // at full size.
        var targetWidth: Int = Int.MIN_VALUE
        var targetHeight: Int = Int.MIN_VALUE
        if (option.outHeight > maxSize || option.outWidth > maxSize) {
            // Example: 4000x3000 gives min(0.25, 0.333) = 0.25 and a 1000x750 request.
            val scaleRatio = Math.min(maxSize / option.outWidth.toFloat(), maxSize / option.outHeight.toFloat())
            targetWidth = (option.outWidth * scaleRatio).toInt()
            targetHeight = (option.outHeight * scaleRatio).toInt()
        }
        val bitmap = Glide.with(context)
                .asBitmap()
                .load(File(path))
                .submit(targetWidth, targetHeight)
                .get()
        val decode = System.currentTimeMillis()
        Timber.d("decode ${decode - begin}")
        return renderFilter(bitmap, false, fd, media.createdTime, null, null)
    }

    /**
     * Uses the shared 1x1 empty bitmap as input with the thumbnail flag set, fitting the filter's
     * scale into 300x300 at timestamp 0.
     */
    fun renderThumbnail(fd: FilterSettings): Bitmap {
        val size = 300
        return renderFilter(emptyBitmap, true, fd, 0L, size, size)
    }

    /**
     * Both arguments are ignored; each call uploads the same bitmap into the same texture and
     * returns it.
     */
    class InputBinder(private val texture: BitmapTexture, private val bitmap: Bitmap) : (String, Int) -> TextureSource {
        override fun invoke(resource: String, windowSize: Int): TextureSource {
            texture.uploadBitmap(bitmap)
            return texture
        }
    }

    companion object {
        val emptyBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)
    }
}
