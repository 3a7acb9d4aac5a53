/*
 * Shows a live, adjustable filter preview of one template photo and writes the chosen settings
 * back when the user confirms. onViewCreated wires the close, confirm and touch handlers, then
 * launches a coroutine on the fragment's single-thread executor. That coroutine decodes the photo,
 * scaled to fit within 1000 pixels, then switches to the main thread to hook up the seek bar and
 * post setupPreview. setupPreview sizes the renderer, hands it the bitmap, and restores the stored
 * settings from fd into both the renderer controls and the zoom/pan listener. applyFilter copies
 * those listener values and the seek bar progress back into fd, and onDestroy tears down the
 * render thread, executor and coroutines.
 */
package com.daldario.pribetro.editor.filter

import timber.log.Timber
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatSeekBar
import androidx.appcompat.widget.AppCompatTextView
import com.bumptech.glide.Glide
import com.daldario.pribetro.R
import app.editor.filter.ApplyBitmapAction
import app.editor.filter.FilterLookupCallback
import app.editor.filter.renderFilterUri
import app.editor.model.FilterSettings
import app.filter.shader.ControlsUpdateListener
import app.filter.shader.ViewportSizeAction
import app.filter.shader.EffectLoadListener
import app.filter.shader.TextureRenderer
import app.filter.shader.LivePreviewRenderer
import app.filter.shader.ZoomPanGestureListener
import app.filter.shader.ReleaseResourcesTask
import app.filter.shader.RenderUpdateTask
import app.editor.fragment.EditorFragment
import app.gallery.CacheEntry
import com.daldario.pribetro.privilege.model.resource.Filter
import com.daldario.pribetro.template.TemplateRepo
import app.gl.render.SizeTracker
import app.filter.RenderState
import app.filter.AdjustHolder
import app.filter.LooperQuitTask
import app.video.decoder.BitmapTexture
import app.global.globalContext
import app.util.withMain
import java.io.File
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlin.coroutines.CoroutineContext
import kotlin.math.min
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.koin.android.ext.android.getKoin

class FilterFragment : EditorFragment(), CoroutineScope {
    /**
     * Backs coroutineContext, so every launch in this fragment runs one at a time on this thread,
     * away from the main thread.
     */
    private val executorService: ExecutorService = Executors.newSingleThreadExecutor()
    /**
     * A SupervisorJob keeps one failed child from cancelling the others; onDestroy cancels it.
     */
    private val job: CompletableJob by lazy { SupervisorJob() }
    /**
     * Both flags are set false before the state check below, so here renderControls comes from a
     * new RenderState and the renderer is created with enabled and visible false.
     */
    private val renderer: LivePreviewRenderer = LivePreviewRenderer.Tag().let { builder ->
        builder.visible = false
        builder.enabled = false
        builder.output = TextureRenderer()
        // a supplied render state is only taken when one of the flags is set
        val renderControls = (if (builder.visible || builder.enabled) builder.state else null)
            ?: RenderState()
        // Uses the builder's listener when one is set, otherwise a fresh AdjustHolder.
        val controls = builder.listener ?: AdjustHolder()
        LivePreviewRenderer(
            builder.output,
            controls,
            renderControls,
            SizeTracker(),
            builder.enabled,
            builder.visible
        )
    }
    /**
     * Holds the intensity read from fd in setupPreview and is written back unchanged by
     * applyFilter; it stays null until setupPreview has run.
     */
    private var savedProgress: Float? = null
    /**
     * Released on the render thread from onDestroy, after the renderer's own resources.
     */
    internal val inputTexture: BitmapTexture = BitmapTexture(false, false)
    /**
     * Throws if the repository has no photo for this element.
     */
    private val media: CacheEntry by lazy { templatePhotoManager.getPhoto(elementId)!! }
    /**
     * Shared settings object: setupPreview reads it to restore the preview and applyFilter mutates
     * it in place.
     */
    private val fd: FilterSettings by lazy { templatePhotoManager.getDescription(elementId) }
    private val elementId: String by lazy { args.elementId }
    /**
     * Throws when the fragment was created without an arguments bundle.
     */
    private val args: FilterFragmentArgs by lazy { FilterFragmentArgs.fromBundle(arguments ?: throw IllegalStateException("missing arguments")) }
    internal val templateRepo: TemplateRepo by lazy { getKoin().get<TemplateRepo>() }
    /**
     * context!! requires the first access to happen while attached; it is first touched in
     * onViewCreated.
     */
    private val zoomPanListener: ZoomPanGestureListener by lazy { ZoomPanGestureListener(context!!) }
    /**
     * Builds a dispatcher view of the executor on each access; the handler logs and prints
     * uncaught errors instead of letting them crash the app.
     */
    override val coroutineContext: CoroutineContext
        get() = executorService.asCoroutineDispatcher() + job +
                CoroutineExceptionHandler { _, throwable ->
                    Timber.i("editor error:")
                    throwable.printStackTrace()
                }

    internal val filter: Filter
        get() {
            return fd.filter
        }

    private val filterProgress: Int
        get() {
            // Falls back to the filter's default when no index has been stored, e.g. on the first
            // visit.
            return fd.index ?: filter.defaultValue
        }

    override fun onDestroy() {
        // Posted to the renderer's handler so that resource release and looper quit happen on the
        // render thread, in that order.
        renderer.handler.post(LooperQuitTask(ReleaseResourcesTask(renderer) {
            inputTexture.release()
        }))

        // shutdown rejects new tasks but lets a running decode finish; cancelling the job
        // afterwards stops any remaining coroutines.
        executorService.shutdown()
        job.cancel()
        super.onDestroy()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_filter, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        requireView().findViewById<AppCompatImageView>(R.id.vClose).setOnClickListener {
            popBackStack()
        }

        requireView().findViewById<TextureView>(R.id.vLiveWindow).apply {
            isOpaque = false
            // The renderer receives the surface lifecycle callbacks, so rendering follows the
            // texture view's surface.
            surfaceTextureListener = renderer
        }

        zoomPanListener.callback = renderer
        requireView().findViewById<TextureView>(R.id.vLiveWindow).setOnTouchListener(zoomPanListener)
        // setupPreview later reads this view's size to centre the gesture state.
        zoomPanListener.targetView = requireView().findViewById<TextureView>(R.id.vLiveWindow)
        requireView().findViewById<AppCompatTextView>(R.id.vConfirm).setOnClickListener {
            applyFilter()
        }

        // Runs on the executor thread, so the blocking decode and Glide load below stay off the
        // main thread.
        launch {
            // Bounds-only decode reads the dimensions without allocating pixels.
            val options = BitmapFactory.Options().apply {
                inJustDecodeBounds = true
            }
            BitmapFactory.decodeFile(media.path, options)
            val outWidth = options.outWidth.toFloat()
            val outHeight = options.outHeight.toFloat()
            // Int.MIN_VALUE loads the image at its original size
            var width = Int.MIN_VALUE
            val height: Int
            // Example: a 4000x3000 photo gives ratio min(0.25, 0.333) = 0.25 and loads at
            // 1000x750, while an 800x600 photo keeps both sizes at Int.MIN_VALUE.
            if (outHeight <= 1000f && outWidth <= 1000f) {
                height = Int.MIN_VALUE
            } else {
                val ratio = min(1000f / outWidth, 1000f / outHeight)
                width = (outWidth * ratio).toInt()
                height = (outHeight * ratio).toInt()
            }

            // get() blocks the executor thread until Glide finishes and throws on failure, which
            // the coroutine exception handler then logs.
            val origin =
                Glide.with(globalContext)
                    .asBitmap()
                    .load(File(media.path))
                    .submit(width, height)
                    .get()

            withMain {
                requireView().findViewById<AppCompatSeekBar>(R.id.vFilterSeekBar)
                    .setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                        // Fires for user drags and for the setProgress call in setupPreview alike,
                        // updating both the label and the renderer scale.
                        override fun onProgressChanged(
                            seekBar: SeekBar?,
                            progress: Int,
                            fromUser: Boolean
                        ) {
                            requireView().findViewById<AppCompatTextView>(R.id.vFilterValue).text =
                                getString(R.string.format_filter_progress, progress)
                            renderer.setScale(progress.toFloat())
                        }

                        override fun onStartTrackingTouch(seekBar: SeekBar?) {
                        }

                        override fun onStopTrackingTouch(seekBar: SeekBar?) {
                        }

                    })

                // Queued on the view's message queue, so setupPreview runs in a later main-thread
                // pass.
                requireView().findViewById<TextureView>(R.id.vLiveWindow).post {
                    setupPreview(origin)
                }
            }
        }
    }

    private fun applyFilter() {
        fd.let {
            // This field pairing must match the restore in setupPreview (vignette to currentOffsetX,
            // saturation to dx and so on), or a reopened filter lands in a different position.
            it.index = requireView().findViewById<AppCompatSeekBar>(R.id.vFilterSeekBar).progress
            it.saturation = zoomPanListener.dx
            it.warmth = zoomPanListener.dy
            it.sharpness = zoomPanListener.scale
            it.vignette = zoomPanListener.currentOffsetX
            it.grain = zoomPanListener.currentOffsetY
            it.fade = zoomPanListener.currentScale
            it.brightness = zoomPanListener.touchXMapped
            it.contrast = zoomPanListener.touchYMapped
            // savedProgress is only assigned in setupPreview, so this stores back the intensity
            // that was loaded.
            it.intensity = savedProgress
        }

        // Drops the cached bitmap for this element before leaving the screen.
        templatePhotoManager.evictBitmap(elementId)
        popBackStack()
    }

    private suspend fun filterContinuation(): Uri {
        return renderFilterUri()
    }

    private fun setupPreview(bitmap: Bitmap) {
        // Output size is the bitmap fitted by the filter's scale rule; it drives the viewport, the
        // target size and the gesture listener.
        val (width, height) = filter.scale.fit(bitmap.width.toFloat(), bitmap.height.toFloat())

        // The viewport is sized before the bitmap and effect are queued, so they are set up
        // against the final dimensions.
        renderer.viewportSize.setTargetSize(width, height)
        renderer.enqueue(ViewportSizeAction(renderer, width, height))
        renderer.runOnRenderThread(ApplyBitmapAction(this, bitmap))
        renderer.applyEffect(FilterLookupCallback(this))
        renderer.renderControls.setBackgroundColor(0)

        val description = fd
        savedProgress = description.intensity
        val currentIntensity = savedProgress

        // A missing intensity makes the controls reseed; a stored one is reused so the preview
        // matches the earlier result.
        if (currentIntensity == null) {
            renderer.renderControls.reseed()
        } else {
            renderer.renderControls.setSeed(currentIntensity)
        }

        // runBlocking holds the main thread until the filter URI is resolved.
        renderer.renderControls.loadFromUri(runBlocking {
            filterContinuation()
        })

        // Same pairing as applyFilter: brightness/contrast to offset, saturation/warmth to focus,
        // sharpness to rotation, vignette/grain to pivot, fade to alpha.
        renderer.renderControls.setOffset(
            description.brightness,
            description.contrast
        )
        renderer.renderControls.setFocus(
            description.saturation,
            description.warmth
        )
        renderer.renderControls.setRotation(description.sharpness)
        renderer.renderControls.setPivot(description.vignette, description.grain)
        renderer.renderControls.setAlpha(description.fade)

        zoomPanListener.apply {
            this.width = width
            this.height = height

            // return@apply only leaves this block, so the rest of setupPreview still runs; the
            // listener then keeps its width and height but not the restored values.
            if (this.height == 0 || this.width == 0) return@apply

            val viewWidth = targetView?.width ?: 0
            val viewHeight = targetView?.height ?: 0

            if (viewWidth == 0 || viewHeight == 0) return@apply

            scaleEnabled = false
            inScale = false

            // Integer centre, e.g. a 1080x1921 view gives 540 and 960.
            val viewCenterX = viewWidth / 2
            val viewCenterY = viewHeight / 2
            startX = viewCenterX
            startY = viewCenterY
            touchX = viewCenterX
            touchY = viewCenterY
            beginSpan = 1.0f
            defSpan = 1.0f

            currentOffsetX = description.vignette
            currentOffsetY = description.grain
            currentScale = description.fade
            dx = description.saturation
            dy = description.warmth
            scale = description.sharpness
            touchXMapped = description.brightness
            touchYMapped = description.contrast

            // callback is the renderer, set in onViewCreated, so these repeat the restores above
            // with the listener's values.
            callback?.setPivot(currentOffsetX, currentOffsetY)
            callback?.setAlpha(currentScale)
            callback?.setFocus(dx, dy)
            callback?.setRotation(scale)
            callback?.setOffset(touchXMapped, touchYMapped)
        }

        // The media's created time is multiplied by 1000 before it is passed to the renderer.
        renderer.renderControls.setTime(media.createdTime * 1000)
        // Applied directly because setProgress only notifies the listener when the value actually
        // changes.
        renderer.setScale(filterProgress.toFloat())
        requireView().findViewById<AppCompatSeekBar>(R.id.vFilterSeekBar)
            .setProgress(filterProgress)
        requireView().findViewById<AppCompatTextView>(R.id.vFilterValue).text =
            getString(R.string.format_filter_progress, filterProgress)
        // Hooks the renderer to its own update callbacks for control changes and effect loading
        // before advance starts rendering.
        renderer.renderControls.pendingAction = RenderUpdateTask(renderer)
        renderer.controls.listener = ControlsUpdateListener(renderer)
        renderer.effects.forEach {
            it.setOnLoaded(EffectLoadListener(renderer))
        }
        renderer.advance()
    }
}
