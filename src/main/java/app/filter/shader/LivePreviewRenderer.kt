/*
 * Drives a GL preview for a TextureView on its own looper thread. Callers on any thread change
 * settings through the two control holders or the setter methods, and the holders route each
 * change through enqueue() and then advance(). Until the first surface arrives, work waits in a
 * local queue; after that it is posted straight to the render thread's handler. Surface setup
 * creates the window surface and a FilterProcessor, binds both holders to it and replays the
 * queue. From then on advance() keeps at most one FrameTask waiting, and that task renders, swaps
 * and reports the frame.
 */
package app.filter.shader

import android.graphics.Bitmap
import android.graphics.SurfaceTexture
import android.opengl.GLES20
import android.os.Handler
import android.view.TextureView
import app.cache.render.FilterControl
import app.cache.render.FilterProcessor
import app.cache.render.FrameFilter
import app.filter.AdjustHolder
import app.filter.LooperThread
import app.filter.RenderConfig
import app.filter.RenderState
import app.gl.egl.EglWindowSurface
import app.gl.render.Renderer
import app.gradient.ColorPoint
import app.gradient.ImageFillMode
import app.gl.render.SizeTracker
import app.gpu.filter.FilterSetters
import app.render.ScalableRenderer
import app.render.scene.SceneCallback
import app.video.decoder.TextureSource
import java.util.LinkedList
import java.util.Queue
import java.util.concurrent.atomic.AtomicBoolean

class LivePreviewRenderer(
    private val viewportSource: Renderer?,
    val controls: AdjustHolder,
    val renderControls: RenderState,
    val viewportSize: SizeTracker,
    private val flipHorizontal: Boolean,
    private val flipVertical: Boolean
) : TextureView.SurfaceTextureListener, FilterControl,
    FilterSetters, ScalableRenderer {

    class Tag : RenderConfig<Tag>()

    /**
     * Started at construction. Setup, queued work and frames all run on this thread through its
     * handler.
     */
    private val renderThread = LooperThread().also { it.start() }
    /**
     * Set on the UI thread when a surface arrives and never cleared in this class. It decides
     * whether work is posted at once or parked in pending.
     */
    private val ready = AtomicBoolean()
    /**
     * Holds work submitted before ready is set. The render thread replays it in insertion order at
     * the end of surface setup.
     */
    private val pending = LinkedList<Runnable>()

    val effects = mutableListOf<SceneCallback>()

    val handler: Handler
        get() = renderThread.handler


    /**
     * Built once, on the first available surface, and kept when later surfaces arrive.
     */
    internal var engine: FilterProcessor? = null
    internal var eglSurface: EglWindowSurface? = null
    /**
     * While this is set, render() is called with true; FrameTask clears it once accept() returns
     * true.
     */
    internal var frameFilter: FrameFilter? = null
    /**
     * Called on the render thread after each frame that has a loaded texture.
     */
    var frameListener: ((TextureSource) -> Unit)? = null

    /**
     * One shared instance, so advance() can find and remove a copy that is already queued.
     */
    private val frameTask: Runnable = FrameTask(this)

    /**
     * Any change in either control holder is run on the render thread, then requests a redraw
     * through advance(), which coalesces repeated requests.
     */
    init {
        controls.scheduler = { enqueue(it); advance() }
        renderControls.dispatcher = { enqueue(it); advance() }
        controls.listener = null
        renderControls.pendingAction = null
    }

    override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {
        // Set before setup is posted, so every later enqueue() posts behind the setup block on the
        // same FIFO looper and runs after the engine exists.
        ready.set(true)

        handler.post {
            eglSurface = EglWindowSurface(
                renderThread.eglCore, surface
            )
            eglSurface?.makeCurrent()

            // A later surface reuses the existing engine and only gets a new window surface and
            // viewport size.
            if (engine == null) {
                val builder = FilterProcessor.Builder().apply {
                    adjusterEnabled = flipHorizontal
                    graphEnabled = flipVertical
                    hasAdjust = true
                }
                viewportSource?.release()

                builder.viewportRenderer = viewportSource
                engine = builder.build()
            }

            // A 1080x1920 surface, for example, sets width 1080 and height 1920 before
            // applyTargetSize() runs.
            engine?.viewport?.apply {
                this.height = height
                this.width = width
                applyTargetSize()
            }

            controls.target = engine
            renderControls.renderer = engine
            controls.apply()
            renderControls.applyToRenderer()

            // With depth testing and face culling off, quads draw in submission order whatever
            // their winding.
            GLES20.glDisable(GLES20.GL_DEPTH_TEST)
            GLES20.glDisable(GLES20.GL_CULL_FACE)

            // The queue is drained last, so parked actions and a parked frameTask run with the
            // engine built and the surface current.
            drainQueue(pending) { it.run() }
        }

        // Posted after the setup block, so the first frame draws only once setup has finished.
        advance()
    }

    override fun onSurfaceTextureDestroyed(surface: SurfaceTexture?): Boolean {
        // The render thread may still draw into the window surface, so it releases it there, and
        // then the SurfaceTexture; returning false keeps TextureView from releasing that first.
        handler.post {
            eglSurface?.release()
            eglSurface = null
            surface?.release()
        }
        return false
    }

    override fun onSurfaceTextureUpdated(surface: SurfaceTexture?) {

    }

    override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture?, width: Int, height: Int) {
        // viewportSize changes at once on the calling thread, while the engine's viewport changes
        // later on the render thread.
        this.viewportSize.setSize(width, height)
        this.enqueue(ViewportAction(this, width, height))

        // Before ready, the ViewportAction stays in pending and the frame comes from the advance()
        // in onSurfaceTextureAvailable.
        if (ready.get()) this.advance()
    }

    /**
     * Each call adds one task; unlike advance(), it does not merge repeated requests.
     */
    fun enqueue(action: () -> Unit) {
        when {
            ready.get() -> {
                handler.post(InvokeRunnable(action))
            }

            else -> {
                pending.add(BlockRunnable(action))
            }
        }
    }

    override fun setGamma(gamma: Float) {
        controls.sharpness = gamma
    }

    override fun setContrast(contrast: Float) {
        controls.fade = contrast
    }

    override fun setSharpness(sharpness: Float) {
        controls.vignette = sharpness
    }

    override fun setTemperature(temperature: Float) {
        controls.shadows = temperature
    }

    override fun setTint(tint: Float) {
        controls.hue = tint
    }

    override fun setHighlights(highlights: Float) {
        controls.vibrance = highlights

    }

    override fun setSaturation(saturation: Float) {
        controls.sepia = saturation
    }

    override fun setFade(fade: Float) {
        controls.blur = fade

    }

    override fun setShadows(shadows: Float) {
        controls.saturation = shadows
    }

    override fun setVignette(vignette: Float) {
        controls.contrast = vignette
    }

    override fun setNoise(noise: Float) {
        controls.grain = noise
    }

    override fun setImageWidthFactor(imageWidthFactor: Float) {
        controls.tint = imageWidthFactor
    }

    override fun setImageHeightFactor(imageHeightFactor: Float) {
        controls.highlights = imageHeightFactor

    }

    override fun setFactorA(factor: Float) {
        controls.temperature = factor
    }

    override fun setFactorB(factor: Float) {
        controls.brightness = factor
    }

    override fun setFactorC(factor: Float) {
        controls.exposure = factor
    }

    override fun setActive(active: Boolean) {
        controls.grayscale = active
    }


    /**
     * Because this goes through enqueue, the loader is set on the render thread, and a call made
     * early waits until the engine exists.
     */
    fun applyEffect(effect: (String, Int) -> TextureSource) {
        enqueue {
            engine?.setTextureLoader(effect)
        }
    }

    /**
     * The window surface is made current first so that GL calls in block reach this view's
     * context. If there is no surface, block still runs.
     */
    fun runOnRenderThread(block: () -> Unit) {
        enqueue {
            eglSurface?.makeCurrent()
            block()
        }
    }

    override fun setScale(scale: Float) {
        renderControls.intensity = scale
        renderControls.enqueue(RenderState.IntensityUpdate(renderControls, scale))
    }

    override fun setFocus(x: Float, y: Float) {
        renderControls.setFocus(x, y)
    }

    override fun setTime(time: Long) {
        renderControls.setTime(time)
    }

    override fun setAlpha(alpha: Float) {
        renderControls.setAlpha(alpha)
    }

    override fun setOffset(x: Float, y: Float) {
        renderControls.setOffset(x, y)
    }

    override fun setRotation(rotation: Float) {
        renderControls.setRotation(rotation)
    }

    override fun setPivot(x: Float, y: Float) {
        renderControls.setPivot(x, y)
    }

    override fun setBackgroundColor(color: Int) {
        renderControls.setBackgroundColor(color)
    }

    override fun setGradients(colors: List<ColorPoint>) {
        renderControls.setGradients(colors)
    }

    override fun setMatrix(matrix: FloatArray) {
        renderControls.setMatrix(matrix)
    }

    override fun setBitmap(bitmap: Bitmap, fillMode: ImageFillMode) {
        renderControls.setBitmap(bitmap, fillMode)
    }

    /**
     * Polls until the queue is empty, so tasks added to the same queue while it drains also run in
     * this pass.
     */
    private fun <T> drainQueue(
        queue: Queue<T>,
        action: (T) -> Unit,
    ) {
        while (!queue.isEmpty()) {
            val task = queue.poll() ?: continue
            action(task)
        }
    }

    /**
     * Coalesces redraw requests. Removing before posting keeps at most one frameTask waiting, so
     * three setter calls made before the render thread wakes produce one frame.
     */
    fun advance() {
        if (ready.get()) {
            handler.removeCallbacks(frameTask)
            handler.post(frameTask)
        } else {
            // Queue the render task so it runs after surface is ready
            pending.remove(frameTask) // remove duplicates
            // Re-adding it at the tail makes the frame run after all actions parked before it.
            pending.add(frameTask)
        }
    }


    /**
     * Wraps a parked action. A new instance is made each time, so pending.remove(frameTask) never
     * matches it.
     */
    private class BlockRunnable(private val action: () -> Unit) : Runnable {
        override fun run() {
            action()
        }
    }
}
