package app.filter.shader

import android.graphics.Bitmap
import app.cache.render.FilterControl
import app.cache.render.FilterProcessor
import app.gl.egl.EglSurfaceBase
import app.filter.AdjustHolder
import app.filter.RenderConfig
import app.filter.RenderState
import app.gl.render.SizeTracker
import app.gpu.filter.FilterSetters
import app.gpu.filter.RenderPipeline
import app.gpu.filter.VignetteEffect
import app.gradient.ColorPoint
import app.gradient.ImageFillMode
import app.render.ScalableRenderer
import app.render.TransformRenderer

/**
 * Wires an AdjustHolder and a RenderState to one FilterProcessor and forwards the setter
 * interfaces to them, so each setter takes effect right away on the calling thread.
 */
class AdjustFilterController : FilterControl, FilterSetters, ScalableRenderer {

    val adjustHolder: AdjustHolder
    val graphSettingHolder: RenderState
    var source: EglSurfaceBase? = null
    val renderer: FilterProcessor

    constructor(
        adjustHolder: AdjustHolder,
        graphSettingHolder: RenderState,
        withVignette: Boolean,
        withPipeline: Boolean,
        strength: Float,
        source: EglSurfaceBase?
    ) {
        this.adjustHolder = adjustHolder
        this.graphSettingHolder = graphSettingHolder
        // The surface is made current before the effects are built and the holders applied below,
        // so their GL work targets its context; with a null source, whatever context is already
        // current is used.
        this.source = source?.also { it.makeCurrent() }

        this.renderer = FilterProcessor(
            null,
            if (withVignette) VignetteEffect() else null,
            if (withPipeline) RenderPipeline() else null,
            SizeTracker(),
            TransformRenderer(),
            strength
        )

        // queued changes are run right away on the calling thread
        adjustHolder.renderer = renderer
        adjustHolder.target = null
        adjustHolder.scheduler = { it() }
        // This runs only after renderer, target and scheduler are set, so the stored values reach
        // this renderer at once and on this thread.
        adjustHolder.apply()

        graphSettingHolder.renderer = renderer
        graphSettingHolder.dispatcher = { it() }
        // Same order for the render state: renderer and dispatcher first, then the push.
        graphSettingHolder.applyToRenderer()
    }

    override fun setActive(value: Boolean) {
        adjustHolder.grayscale = value
    }
    override fun setGamma(value: Float) {
        adjustHolder.sharpness = value
    }
    override fun setContrast(value: Float) {
        adjustHolder.fade = value
    }
    override fun setSharpness(value: Float) {
        adjustHolder.vignette = value
    }
    override fun setTemperature(value: Float) {
        adjustHolder.shadows = value
    }
    override fun setTint(value: Float) {
        adjustHolder.hue = value
    }
    override fun setHighlights(value: Float) {
        adjustHolder.vibrance = value
    }
    override fun setSaturation(value: Float) {
        adjustHolder.sepia = value
    }
    override fun setFade(value: Float) {
        adjustHolder.blur = value
    }
    override fun setShadows(value: Float) {
        adjustHolder.saturation = value
    }
    override fun setVignette(value: Float) {
        adjustHolder.contrast = value
    }
    override fun setNoise(value: Float) {
        adjustHolder.grain = value
    }
    override fun setImageWidthFactor(value: Float) {
        adjustHolder.tint = value
    }
    override fun setImageHeightFactor(value: Float) {
        adjustHolder.highlights = value
    }
    override fun setFactorA(value: Float) {
        adjustHolder.temperature = value
    }
    override fun setFactorB(value: Float) {
        adjustHolder.brightness = value
    }
    override fun setFactorC(value: Float) {
        adjustHolder.exposure = value
    }

    override fun setScale(value: Float) {
        graphSettingHolder.intensity = value
    }
    override fun setFocus(x: Float, y: Float) {
        graphSettingHolder.setFocus(x, y)
    }
    override fun setTime(now: Long) {
        graphSettingHolder.setTime(now)
    }
    override fun setAlpha(value: Float) {
        graphSettingHolder.setAlpha(value)
    }
    override fun setOffset(x: Float, y: Float) {
        graphSettingHolder.setOffset(x, y)
    }
    override fun setRotation(value: Float) {
        graphSettingHolder.setRotation(value)
    }
    override fun setPivot(x: Float, y: Float) {
        graphSettingHolder.setPivot(x, y)
    }
    override fun setBackgroundColor(color: Int) {
        graphSettingHolder.setBackgroundColor(color)
    }
    override fun setGradients(colors: List<ColorPoint>) {
        graphSettingHolder.setGradients(colors)
    }
    override fun setMatrix(matrix: FloatArray) {
        graphSettingHolder.setMatrix(matrix)
    }
    override fun setBitmap(bitmap: Bitmap, fillMode: ImageFillMode) {
        graphSettingHolder.setBitmap(bitmap, fillMode)
    }

    class AdjustBuilder: RenderConfig<AdjustBuilder>() {
        var source: EglSurfaceBase? = null
        var strength: Float = 0f
    }

}
