/*
 * Bridges the FilterControl, FilterSetters and ScalableRenderer interfaces onto a single
 * FilterProcessor. Adjustment setters write into the AdjustHolder, and scene setters (scale,
 * focus, time, transform, background, gradients, bitmap) write into the RenderState. The
 * constructor makes the source surface current first, builds the processor, then wires both
 * holders to it and pushes their current values. Both holders get an inline scheduler, so every
 * later change reaches the renderer on the thread that made the setter call.
 */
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

class AdjustFilterController : FilterControl, FilterSetters, ScalableRenderer {

    /**
     * Its renderer, target and scheduler are overwritten in the constructor, so any wiring this
     * holder had before is replaced.
     */
    val adjustHolder: AdjustHolder
    val graphSettingHolder: RenderState
    /**
     * If this is null at construction, no surface is made current before the processor is built.
     */
    var source: EglSurfaceBase? = null
    /**
     * Created once in the constructor and handed to both holders, so adjustment and scene changes
     * land in the same processor.
     */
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
        // The surface is made current before the processor is built; also returns the same
        // surface, so the field keeps the caller's object.
        this.source = source?.also { it.makeCurrent() }

        // The first argument is always null here. The vignette and pipeline stages exist only when
        // their flags are true, and strength is passed through unchanged.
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
        // This runs after renderer, target and scheduler are set, so the holder's current values
        // are applied through this controller's processor.
        adjustHolder.apply()

        graphSettingHolder.renderer = renderer
        graphSettingHolder.dispatcher = { it() }
        // Same order for the scene state: renderer and inline dispatcher first, then the initial
        // push.
        graphSettingHolder.applyToRenderer()
    }

    override fun setActive(active: Boolean) {
        adjustHolder.grayscale = active
    }
    override fun setGamma(gamma: Float) {
        adjustHolder.sharpness = gamma
    }
    override fun setContrast(contrast: Float) {
        adjustHolder.fade = contrast
    }
    override fun setSharpness(sharpness: Float) {
        adjustHolder.vignette = sharpness
    }
    override fun setTemperature(temperature: Float) {
        adjustHolder.shadows = temperature
    }
    override fun setTint(tint: Float) {
        adjustHolder.hue = tint
    }
    override fun setHighlights(highlights: Float) {
        adjustHolder.vibrance = highlights
    }
    override fun setSaturation(saturation: Float) {
        adjustHolder.sepia = saturation
    }
    override fun setFade(fade: Float) {
        adjustHolder.blur = fade
    }
    override fun setShadows(shadows: Float) {
        adjustHolder.saturation = shadows
    }
    override fun setVignette(vignette: Float) {
        adjustHolder.contrast = vignette
    }
    override fun setNoise(noise: Float) {
        adjustHolder.grain = noise
    }
    override fun setImageWidthFactor(imageWidthFactor: Float) {
        adjustHolder.tint = imageWidthFactor
    }
    override fun setImageHeightFactor(imageHeightFactor: Float) {
        adjustHolder.highlights = imageHeightFactor
    }
    override fun setFactorA(factor: Float) {
        adjustHolder.temperature = factor
    }
    override fun setFactorB(factor: Float) {
        adjustHolder.brightness = factor
    }
    override fun setFactorC(factor: Float) {
        adjustHolder.exposure = factor
    }

    /**
     * Scale is stored as the scene intensity. The scene setters below forward their arguments
     * unchanged.
     */
    override fun setScale(scale: Float) {
        graphSettingHolder.intensity = scale
    }
    override fun setFocus(x: Float, y: Float) {
        graphSettingHolder.setFocus(x, y)
    }
    override fun setTime(time: Long) {
        graphSettingHolder.setTime(time)
    }
    override fun setAlpha(alpha: Float) {
        graphSettingHolder.setAlpha(alpha)
    }
    override fun setOffset(x: Float, y: Float) {
        graphSettingHolder.setOffset(x, y)
    }
    override fun setRotation(rotation: Float) {
        graphSettingHolder.setRotation(rotation)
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

    /**
     * Builder variant that adds the surface and strength. Source defaults to null and strength to
     * 0f, matching the constructor's nullable source.
     */
    class AdjustBuilder: RenderConfig<AdjustBuilder>() {
        var source: EglSurfaceBase? = null
        var strength: Float = 0f
    }

}
