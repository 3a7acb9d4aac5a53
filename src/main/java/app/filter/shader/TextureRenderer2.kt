package app.filter.shader

import android.graphics.SurfaceTexture
import android.opengl.GLES20
import android.os.Handler
import android.view.TextureView
import app.cache.render.FilterControl
import app.cache.render.FilterProcessor
import app.cache.render.FrameFilter
import app.filter.AdjustHolder
import app.filter.HandlerDispatcher
import app.filter.RenderConfig
import app.filter.RenderState
import app.gl.egl.EglWindowSurface
import app.gl.render.Renderer
import app.gl.render.SizeTracker
import app.gpu.filter.FilterSetters
import app.render.ScalableRenderer
import app.render.scene.SceneCallback
import app.video.decoder.TextureSource
import java.util.LinkedList
import java.util.Queue
import java.util.concurrent.atomic.AtomicBoolean

/**
 * TextureView listener that runs all GL work on its own render thread. Calls made before the first
 * surface is available are held in pending and replayed, in order, once the engine is built.
 */
class TextureRenderer2(
    private val viewportSource: Renderer?,
    private val controls: AdjustHolder,
    private val renderControls: RenderState,
    private val viewportSize: SizeTracker,
    private val flipHorizontal: Boolean,
    private val flipVertical: Boolean
) : TextureView.SurfaceTextureListener, FilterControl,
    FilterSetters, ScalableRenderer {

    class Tag : RenderConfig<Tag>()

    /**
     * Started at construction, so handler is usable even before any surface exists.
     */
    private val renderThread = HandlerDispatcher().also { it.start() }
    /**
     * Decides whether work is posted to the render thread or held in pending.
     */
    private val ready = AtomicBoolean()
    /**
     * FIFO of work deferred until the surface is available. It is drained on the render thread
     * after engine setup.
     */
    private val pending = LinkedList<Runnable>()

    private val effects = mutableListOf<SceneCallback>()

    private val handler: Handler
        get() = renderThread.handler


    internal var engine: FilterProcessor? = null
    internal var eglSurface: EglWindowSurface? = null
    internal var frameFilter: FrameFilter? = null
    var frameListener: ((TextureSource) -> Unit)? = null

    private val frameTask: Runnable = FrameTask(this)

    /**
     * Any change in either control holder requests a redraw through advance(), which coalesces
     * repeated requests.
     */
    init {
        controls.scheduler = { advance() }
        renderControls.dispatcher = { advance() }
        controls.listener = null
        renderControls.pendingAction = null
    }

    override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {
        // Set before posting, so later enqueue calls go straight to the handler. They run after
        // this setup block because the handler runs tasks in posting order.
        ready.set(true)

        handler.post {
            eglSurface = EglWindowSurface(
                HandlerDispatcher.eglCore(), surface
            )
            eglSurface?.makeCurrent()

            // The engine is built only once. A later surface reuses it and gets only a new window
            // surface.
            if (engine == null) {
                val builder = FilterProcessor.Builder().apply {
                    adjusterEnabled = flipHorizontal
                    graphEnabled = flipVertical
                    hasAdjust = true
                }
                viewportSource?.release()

                builder.cacheManager = viewportSource
                engine = builder.build()
            }

            // The viewport is sized to this surface before the stored controls are applied.
            engine?.viewport?.apply {
                this.height = height
                this.width = width
                applyTargetSize()
            }

            // Targets must be assigned before apply(), or the stored values have nowhere to go.
            controls.target = engine
            renderControls.renderer = engine
            controls.apply()
            renderControls.applyToRenderer()

            GLES20.glDisable(GLES20.GL_DEPTH_TEST)
            GLES20.glDisable(GLES20.GL_CULL_FACE)

            // Deferred tasks run only after the engine, viewport and GL state exist. A deferred
            // frameTask is among them.
            drainQueue(pending) { it.run() }
        }

        // Posted after the setup block, so this first frame draws to the new surface.
        advance()
    }

    override fun onSurfaceTextureDestroyed(surface: SurfaceTexture?): Boolean {
        // Returning true lets TextureView release the SurfaceTexture itself.
        eglSurface?.release()
        eglSurface = null
        return true
    }

    override fun onSurfaceTextureUpdated(surface: SurfaceTexture?) {

    }

    override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture?, width: Int, height: Int) {
        // The tracker updates at once on the caller's thread. The engine viewport is resized later
        // on the render thread.
        this.viewportSize.setSize(width, height)
        this.enqueue(ViewportAction(this, width, height))

        // Before ready, the surface-available path schedules the first frame itself.
        if (ready.get()) this.advance()
    }

    /**
     * Posts to the render thread once ready; otherwise buffers the action until setup drains
     * pending.
     */
    private fun enqueue(action: () -> Unit) {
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
        controls.fade = gamma
        controls.dispatch(AdjustHolder.SetGamma(controls, gamma))
    }

    override fun setContrast(contrast: Float) {
        controls.contrastLevel = contrast
        controls.dispatch(AdjustHolder.SetContrast(controls, contrast))
    }

    override fun setSharpness(sharpness: Float) {
        controls.vignette = sharpness
        controls.dispatch(AdjustHolder.SetSharpness(controls, sharpness))
    }

    override fun setTemperature(temperature: Float) {
        controls.shadows = temperature
        controls.dispatch(AdjustHolder.SetTemperature(controls, temperature))
    }

    override fun setTint(tint: Float) {
        controls.hue = tint
        controls.dispatch(AdjustHolder.SetTint(controls, tint))
    }

    override fun setHighlights(highlights: Float) {
        controls.vibrance = highlights
        controls.dispatch(AdjustHolder.SetHighlights(controls, highlights))

    }

    override fun setSaturation(saturation: Float) {
        controls.sepia = saturation
        controls.dispatch(AdjustHolder.SetSaturation(controls, saturation))
    }

    override fun setFade(fade: Float) {
        controls.blur = fade
        controls.dispatch(AdjustHolder.SetFade(controls, fade))

    }

    override fun setShadows(shadows: Float) {
        controls.saturation = shadows
        controls.dispatch(AdjustHolder.SetShadows(controls, shadows))
    }

    override fun setVignette(vignette: Float) {
        controls.contrast = vignette
        controls.dispatch(AdjustHolder.SetVignette(controls, vignette))
    }

    override fun setNoise(noise: Float) {
        controls.grain = noise
        controls.dispatch(AdjustHolder.SetSpecialParam(controls, noise))
    }

    override fun setImageWidthFactor(factor: Float) {
        controls.tint = factor
        controls.dispatch(AdjustHolder.SetImageWidthFactor(controls, factor))
    }

    override fun setImageHeightFactor(factor: Float) {
        controls.highlights = factor
        controls.dispatch(AdjustHolder.SetImageHeightFactor(controls, factor))

    }

    override fun setFactorA(param1: Float) {
        controls.temperature = param1
        controls.dispatch(AdjustHolder.SetFactorA(controls, param1))
    }

    override fun setFactorB(param2: Float) {
        controls.brightness = param2
        controls.dispatch(AdjustHolder.SetFactorB(controls, param2))
    }

    override fun setFactorC(param3: Float) {
        controls.exposure = param3
        controls.dispatch(AdjustHolder.SetFactorC(controls, param3))
    }

    override fun setActive(active: Boolean) {
        controls.grayscale = active
        controls.dispatch(AdjustHolder.SetActive(controls, active))
    }


    fun applyEffect(effect: (String, Int) -> TextureSource) {
        enqueue {
            engine?.setTextureLoader(effect)
        }
    }

    /**
     * The context is made current first so that block can issue GL calls.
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

    override fun setFocus(focusX: Float, focusY: Float) {
        renderControls.setFocus(focusX, focusY)
    }

    override fun setTime(duration: Long) {
        renderControls.setTime(duration)
    }

    override fun setAlpha(alpha: Float) {
        renderControls.setAlpha(alpha)
    }

    override fun setOffset(offsetX: Float, offsetY: Float) {
        renderControls.setOffset(offsetX, offsetY)
    }

    override fun setRotation(rotationPercent: Float) {
        renderControls.setRotation(rotationPercent)
    }

    override fun setPivot(pivotX: Float, pivotY: Float) {
        renderControls.setPivot(pivotX, pivotY)
    }

    override fun setBackgroundColor(color: Int) {
        renderControls.setBackgroundColor(color)
    }

    /**
     * Runs until the queue is empty. Null polls are skipped.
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
     * Keeps at most one frame request. On the handler it is reposted. In pending it is moved to
     * the end, so it runs after earlier deferred actions.
     */
    fun advance() {
        if (ready.get()) {
            handler.removeCallbacks(frameTask)
            handler.post(frameTask)
        } else {
            // Queue the render task so it runs after surface is ready
            pending.remove(frameTask) // remove duplicates
            pending.add(frameTask)
        }
    }


    private class BlockRunnable(private val action: () -> Unit) : Runnable {
        override fun run() {
            action()
        }
    }
}
