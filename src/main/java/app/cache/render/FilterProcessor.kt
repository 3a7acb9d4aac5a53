/*
 * Renders one filtered frame per `render` call on the thread that built the processor. Each call
 * feeds transform, background, time and progress values into the active scene graph and has it
 * draw into a screen target or an offscreen layer. A finishing step is then picked by whether the
 * secondary pipeline is active and whether the viewport must be fitted to the surface. Setters
 * store values in `settings` or forward them through proxies to the two adjusters, and the next
 * render reads them. `setGraph` swaps the scene and restarts the frame clock, and
 * `releaseResources` frees everything before running its callback.
 */
package app.cache.render

import android.graphics.Bitmap
import app.cache.AppState
import app.cache.render.proxy.DelegateHandler
import app.gl.render.Renderer as ViewportRenderer
import app.gl.render.SizeAware
import app.gl.render.SizeTracker
import app.gl.render.TextureRenderer
import app.gpu.filter.ColorGradeSetters
import app.gpu.filter.RenderPipeline
import app.gpu.filter.SharpenAdjustSetters
import app.gpu.filter.VignetteEffect
import app.gradient.ColorPoint
import app.gradient.ImageFillMode
import app.render.PinBlendGraph
import app.render.PluginRegistry
import app.render.Renderer
import app.render.TransformRenderer
import app.render.api.ImageSpec
import app.render.api.Scene
import app.util.GlMath.normalizeRotation
import app.video.decoder.FrameBufferRing
import app.video.decoder.RenderTarget
import app.video.decoder.ScreenTarget
import app.video.decoder.TextureSource
import app.video.listener.FrameListener
import com.daldario.filterengine.GlThread
import java.lang.reflect.Proxy
import java.util.Calendar
import kotlin.math.abs

// Wraps the target in a proxy implementing interface T.
private inline fun <reified T : Any> wrap(target: Any?): T {
    // `Proxy` can only implement interfaces, so a class type is rejected here with a clear
    // message.
    if (!T::class.java.isInterface) {
        throw IllegalArgumentException("Only interface can be wrapped.")
    }
    return Proxy.newProxyInstance(
        T::class.java.classLoader,
        arrayOf<Class<*>>(T::class.java),
        DelegateHandler(target)
    ) as T
}

class FilterProcessor internal constructor(
    val viewportRenderer: ViewportRenderer?,
    val primaryAdjuster: VignetteEffect?,
    val secondaryAdjuster: RenderPipeline?,
    val viewport: SizeTracker,
    val settings: TransformRenderer,
    val frameRate: Float,
) : FilterRenderer, SharpenAdjustSetters,
    ColorGradeSetters, SizeAware, Renderer {

    /**
     * `setGraph` replaces only `defaultGraph`, so a custom scene stays in use across `setGraph`
     * calls.
     */
    var customGraph: Scene? = null

    private var defaultGraph: Scene

    private var textureFactory: ((String, Int) -> TextureSource?)? = null

    /**
     * Render sends this to `graph.setRadius`; `setGraph` overwrites it with its rate.
     */
    private var progress = 0f

    /**
     * Counts frames since the last `setGraph`; at a frame rate of at least 0.001, each frame moves
     * scene time forward by 1000/frameRate ms from `startTime`.
     */
    private var frameIndex = 0L

    private var startTime = 0L

    /**
     * Two lazily created offscreen rings: index 0 takes graph output when the secondary pipeline
     * is active, and index 1 takes async or viewport-fitting frames otherwise.
     */
    private val layers = arrayOfNulls<FrameBufferRing>(2)

    /**
     * Captured at construction, so the GL-thread checks compare against the thread that built this
     * object.
     */
    private val glThread = Thread.currentThread()

    /**
     * When set, render passes it the chosen target instead of setting up and drawing the graph.
     */
    var frameCallback: ((RenderTarget) -> Unit)? = null

    var lastOutput: FrameBufferRing? = null

    /**
     * Cleared at the start of each render and set by the wrapped loader, so after a frame it holds
     * the last texture requested, or null.
     */
    var loadedTexture: TextureSource? = null

    private val adjusters = ArrayList<FrameListener>()

    private val primarySetters = wrap<SharpenAdjustSetters>(primaryAdjuster)

    private val secondarySetters = wrap<ColorGradeSetters>(secondaryAdjuster)

    /**
     * Holds only `primaryAdjuster`, or nothing when it is null.
     */
    private val allAdjusters = arrayOf<FrameListener?>(primaryAdjuster).filterNotNull()

    private fun checkGlThread() {
        if (AppState.enabled && glThread != Thread.currentThread()) {
            throw IllegalStateException("Not running in gl thread")
        }
    }

    init {
        // On each listener call, the background renderer takes the applied size and rebuilds, so
        // its texture matches the size given to `graph.resize`.
        viewport.listeners.add {
            val gradientRenderer = settings.gradientRenderer
            gradientRenderer.viewWidth = viewport.appliedWidth
            gradientRenderer.viewHeight = viewport.appliedHeight
            gradientRenderer.update()
        }
        defaultGraph = PinBlendGraph.createInstance()
    }

    override fun setRotation(rotation: Float) {
        // Rotation is stored in `settings.scaleX`, which render passes to `graph.setHeight`.
        settings.scaleX = rotation
    }

    override fun setOffset(x: Float, y: Float) {
        settings.offsetX = x
        settings.offsetY = y
    }

    override fun setPivot(x: Float, y: Float) {
        settings.scrollX = x
        settings.scrollY = y
    }

    override fun setAlpha(alpha: Float) {
        // Alpha is stored in `settings.scaleY`, which render passes to `graph.setWidth`.
        settings.scaleY = alpha
    }

    override fun setScale(scale: Float) {
        settings.zoom = scale
    }

    override fun setFocus(x: Float, y: Float) {
        settings.pivotX = x
        settings.pivotY = y
    }

    override fun setBackgroundColor(color: Int) {
        // The colour reaches the graph through `gradientRenderer.texture`, which render passes to
        // `graph.setColor`.
        settings.gradientRenderer.setSolidColor(color)
    }

    @GlThread
    override fun setProgress(value: Float) {
        checkGlThread()
        progress = value
    }

    fun setViewportSize(w: Int, h: Int) {
        // Only the applied size drives layer sizes, the graph size and `isReady`.
        viewport.targetWidth = w
        viewport.targetHeight = h
        viewport.applyTargetSize()
    }

    // True when the applied viewport differs from the source (rotation or aspect ratio)
    // and a cache renderer is available; the match result is cached until the viewport changes.
    fun isReady(): Boolean {
        val matches: Boolean
        if (!viewport.needsUpdate) {
            matches = viewport.ready
        } else {
            // Clearing the flag lets later calls reuse `viewport.ready`, so the repeated `isReady`
            // calls in `render` agree.
            viewport.needsUpdate = false
            val appliedRatio = viewport.appliedWidth.toFloat() / viewport.appliedHeight
            val sourceRatio = viewport.width.toFloat() / viewport.height
            // Example: a 1080x1920 source and 540x960 applied size both give 0.5625 at rotation 0,
            // so they match and `isReady` is false; 1080x1080 gives 1.0, so `isReady` is true when
            // a viewport renderer exists.
            viewport.ready = normalizeRotation(viewport.counter) == 0
                    && abs(appliedRatio - sourceRatio) < 0.001
            matches = viewport.ready
        }
        return !matches && viewportRenderer != null
    }

    val orientation get() = viewport.counter

    val height get() = viewport.height

    val width get() = viewport.width

    fun isSecondaryReady(): Boolean {
        // Example: with an adjuster where `isBlurSkipped` and `hasNoWatermark` are true but
        // `isRgbShiftActive` is false, the result is true; it is false only with no adjuster or
        // all three true.
        val k = secondaryAdjuster
        return k != null
                && !(k.isBlurSkipped
                && k.hasNoWatermark
                && k.isRgbShiftActive
                )
    }

    @GlThread
    fun render(async: Boolean) {
        checkGlThread()
        loadedTexture = null
        val renderer: (Boolean) -> FrameBufferRing?
        val target: RenderTarget
        // With the secondary pipeline active, the graph draws to layer 0, and synchronous frames
        // that need no fitting then go through `drawSecondaryToScreen`. Otherwise such frames draw
        // straight to a ScreenTarget, while async or fitting frames use layer 1.
        if (isSecondaryReady()) {
            renderer = if (!isReady() && !async) drawSecondaryToScreen else finishAfterSecondary
            target = getLayer(0)
        } else {
            renderer = if (!isReady() && !async) finishOnScreen else drawLayerToScreen
            target = if (!isReady() && !async) {
                ScreenTarget(width, height)
            } else getLayer(1)
        }
        // `invoke` returns Unit, never null, so this block runs only without a `frameCallback`;
        // the finishing step runs either way.
        frameCallback?.invoke(target) ?: run {
            with(settings) {
                // These date fields come from `settings`; the computed clock goes to `setBounds`
                // and `setScissor` below.
                graph.setColor(gradientRenderer.texture)
                graph.setArray(projectionMatrix)
                graph.setFloats(inverseMatrix)
                graph.setFloat(zoom)
                graph.setSize(offsetX, offsetY)
                graph.setRect(year, month, day, weekday)
                graph.setViewport(hour, minute, second, millisecond)
                graph.setVec2(pivotX, pivotY)
                graph.setHeight(scaleX)
                graph.setOffset(scrollX, scrollY)
                graph.setWidth(scaleY)
            }
            graph.resize(viewport.appliedWidth, viewport.appliedHeight)
            graph.setRadius(progress)
            val calendar = calendar
            // Below 0.001 fps, real time is used; otherwise time is synthetic. For example, at 30
            // fps and frameIndex 3, (33.333 * 3).toInt() = 100 gives startTime + 100 ms, whatever
            // the real elapsed time.
            val millis = if (frameRate < 0.001f) {
                System.currentTimeMillis()
            } else {
                val density = (1000f / frameRate * frameIndex).toInt()
                startTime + density
            }
            calendar.setTimeInMillis(millis)
            // Calendar months start at 0 and DAY_OF_WEEK runs from 1 (Sunday) to 7, so subtracting
            // one gives 0 to 6.
            graph.setBounds(
                calendar[Calendar.YEAR],
                calendar[Calendar.MONTH],
                calendar[Calendar.DAY_OF_MONTH],
                calendar[Calendar.DAY_OF_WEEK] - 1
            )
            graph.setScissor(
                calendar[Calendar.HOUR_OF_DAY],
                calendar[Calendar.MINUTE],
                calendar[Calendar.SECOND],
                calendar[Calendar.MILLISECOND]
            )
            graph.setDepth(calendar.timeInMillis / 1000f)
            // Seconds since `setGraph`: 0.1 in the 30 fps example.
            graph.setAngle((calendar.timeInMillis - startTime) / 1000f)
            graph.setLong(frameIndex)
            // The increment comes after `setLong`, so the first frame after `setGraph` gets index
            // 0 at time `startTime`.
            frameIndex++
            // Each active adjuster wraps the previous texture provider.
            val texture = textureFactory?.let {
                var chained = it
                for (adjuster in allAdjusters) {
                    adjuster ?: continue
                    adjuster as VignetteEffect
                    // An adjuster whose two filters are both no-ops leaves the provider unwrapped.
                    if (adjuster.colorFilter.isNoOp && adjuster.vignetteFilter.isNoOp) {
                        continue
                    }
                    // Copying to `previous` is needed because the lambda captures `chained` by
                    // reference and would otherwise call itself. The new provider ignores its own
                    // arguments and lets `renderFrame` supply the name and index.
                    val previous = chained
                    chained = { _, _ -> adjuster.renderFrame { name, index -> listOfNotNull(previous(name, index)?.get(0)) } }
                }
                chained
            }
            graph.setup(texture, target)
        }
        lastOutput = renderer(async)
    }

    private val graph get() = customGraph ?: defaultGraph

    private val calendar = Calendar.getInstance()

    override fun setGraph(value: ImageSpec?, rate: Float) {
        // On null, a default that is not a PinBlendGraph gets `render()`, the same call
        // `releaseResources` makes on graphs, and is replaced by a new PinBlendGraph; an existing
        // PinBlendGraph is kept.
        if (value == null) {
            var renderGraph = defaultGraph
            if (renderGraph !is PinBlendGraph) {
                renderGraph.render()
                defaultGraph = PinBlendGraph.createInstance()
            }
        } else {
            // Otherwise the spec is decoded against the current default, with a flag for
            // wall-clock timing.
            defaultGraph = PluginRegistry.decode(value, defaultGraph, frameRate < 0.001f)
        }
        // Each call restarts the clock, so the next frame has index 0 and elapsed time 0.
        progress = rate
        frameIndex = 0L
        startTime = System.currentTimeMillis()
    }

    /**
     * Used for async or fitting frames while the secondary pipeline is active; output stays in
     * layer 0 and `lastOutput` becomes null.
     */
    private val finishAfterSecondary: (Boolean) -> FrameBufferRing? = {
        null
    }

    /**
     * The secondary pipeline draws layer 0's first buffer to the screen at source size.
     */
    private val drawSecondaryToScreen: (Boolean) -> FrameBufferRing? = {
        val layer = getLayer(0)
        secondaryAdjuster?.render(
            layer.get(0),
            ScreenTarget(width, height)
        )
        null
    }

    /**
     * Returns layer 1 in both modes, so `lastOutput` keeps the frame.
     */
    private val drawLayerToScreen: (Boolean) -> FrameBufferRing? = { async ->
        // The graph drew into layer 1. A live frame got there because the viewport differs from
        // the surface, so the viewport renderer draws it fitted into the surface.
        val layer = getLayer(1)
        if (!async) viewportRenderer?.render(layer.get(0), width, height, layer.width, layer.height, orientation)
        layer
    }

    /**
     * The graph already drew to a ScreenTarget, so only `lastOutput` is set, to null.
     */
    private val finishOnScreen: (Boolean) -> FrameBufferRing? = {
        null
    }

    private fun getLayer(index: Int): FrameBufferRing {
        var output = layers[index]
        if (output == null) {
            output = FrameBufferRing()
            layers[index] = output
        }
        // Resized on every call, so each render uses the current applied size.
        output.resize(viewport.appliedWidth, viewport.appliedHeight)
        return output
    }

    internal class Builder {

        var viewportRenderer: ViewportRenderer? = null

        var hasAdjust = false

        /**
         * Becomes `frameRate`; any value below 0.001, negatives included, gives wall-clock timing.
         */
        var amount = 0f

        /**
         * Decides whether a VignetteEffect is created; `graphEnabled` does the same for the
         * RenderPipeline.
         */
        var adjusterEnabled = true

        var graphEnabled = true

        /**
         * An explicit viewportRenderer wins; otherwise a TextureRenderer exists only when hasAdjust
         * is set. An amount of 0 selects wall-clock timing.
         */
        fun build(): FilterProcessor {
            return FilterProcessor(
                viewportRenderer ?: when {
                    hasAdjust -> TextureRenderer()
                    else -> null
                },
                primaryAdjuster = if (adjusterEnabled) VignetteEffect() else null,
                secondaryAdjuster = if (graphEnabled) RenderPipeline() else null,
                viewport = SizeTracker(),
                settings = TransformRenderer(),
                frameRate = amount
            )

        }
    }

    @GlThread
    fun releaseResources(act: (() -> Unit)?) {
        checkGlThread()
        viewportRenderer?.init()
        defaultGraph.render()
        customGraph?.render()
        primaryAdjuster?.let { adjuster ->
            adjuster.vignetteFilter.destroy()
            adjuster.colorFilter.destroy()
            adjuster.transitionBuffer?.release()
            adjuster.outputBuffer.release()
        }
        secondaryAdjuster?.let { adjuster ->
            adjuster.blurFilter.destroy()
            adjuster.colorGrading.destroy()
            adjuster.rgbShiftFilter.destroy()
            adjuster.watermarkFilter.destroy()
            adjuster.state.pool?.release()
            adjuster.watermark?.release()
        }
        // The layers are released but stay in the array.
        layers.forEach { it?.release() }
        val gradientRenderer = settings.gradientRenderer
        val current = gradientRenderer.texture.source
        // The solid and image bitmaps are recycled below; recycle the texture's own bitmap only.
        if (current !== gradientRenderer.singlePixel && current !== gradientRenderer.sourceBitmap && current != null) {
            current.recycle()
        }
        gradientRenderer.texture.release()
        gradientRenderer.bitmap?.recycle()
        gradientRenderer.singlePixel.recycle()
        gradientRenderer.sourceBitmap?.recycle()
        (adjusters as List<VignetteEffect>).forEach { adjuster ->
            adjuster.vignetteFilter.destroy()
            adjuster.colorFilter.destroy()
            adjuster.transitionBuffer?.release()
            adjuster.outputBuffer.release()
        }
        // Runs only after all the resources above are freed.
        act?.invoke()
    }

    fun setTextureLoader(block: (String, Int) -> TextureSource?) {
        // Each lookup made through the graph or the adjuster chain also records its result in
        // `loadedTexture`.
        textureFactory = { id, index ->
            block(id, index).also { t ->
                loadedTexture = t
            }
        }
    }

    override fun setBitmap(bitmap: Bitmap, fillMode: ImageFillMode) {
        settings.setBitmap(bitmap, fillMode)
    }

    override fun setGradients(colors: List<ColorPoint>) {
        settings.setGradients(colors)
    }

    override fun setMatrix(matrix: FloatArray) {
        settings.setMatrix(matrix)
    }

    override fun setTime(time: Long) {
        settings.setTime(time)
    }

    override fun setActive(active: Boolean) {
        // ColorGradeSetters calls go through the proxy over `secondaryAdjuster`.
        secondarySetters.setActive(active)
    }

    override fun setGamma(gamma: Float) {
        secondarySetters.setGamma(gamma)
    }

    override fun setContrast(contrast: Float) {
        secondarySetters.setContrast(contrast)
    }

    override fun setSaturation(saturation: Float) {
        secondarySetters.setSaturation(saturation)
    }

    override fun setFade(fade: Float) {
        secondarySetters.setFade(fade)
    }

    override fun setNoise(noise: Float) {
        secondarySetters.setNoise(noise)
    }

    override fun setSharpness(sharpness: Float) {
        // SharpenAdjustSetters calls go through the proxy over `primaryAdjuster`.
        primarySetters.setSharpness(sharpness)
    }

    override fun setTemperature(temperature: Float) {
        primarySetters.setTemperature(temperature)
    }

    override fun setTint(tint: Float) {
        primarySetters.setTint(tint)
    }

    override fun setHighlights(highlights: Float) {
        primarySetters.setHighlights(highlights)
    }

    override fun setShadows(shadows: Float) {
        primarySetters.setShadows(shadows)
    }

    override fun setVignette(vignette: Float) {
        primarySetters.setVignette(vignette)
    }

    override fun setImageWidthFactor(imageWidthFactor: Float) {
        primarySetters.setImageWidthFactor(imageWidthFactor)
    }

    override fun setImageHeightFactor(imageHeightFactor: Float) {
        primarySetters.setImageHeightFactor(imageHeightFactor)
    }

    override fun setFactorA(factor: Float) {
        primarySetters.setFactorA(factor)
    }

    override fun setFactorB(factor: Float) {
        primarySetters.setFactorB(factor)
    }

    override fun setFactorC(factor: Float) {
        primarySetters.setFactorC(factor)
    }
}
