/*
 * Keeps the current render settings and mirrors each change to a GL renderer. Every setter stores
 * its value in a field, then passes a closure that calls the renderer to enqueue. enqueue hands
 * the closure to the dispatcher and then runs pendingAction. applyToRenderer instead sends a clone
 * of all stored fields at once. Background color, bitmap and gradients exclude each other: each of
 * their setters clears the other two.
 */
package app.filter

import android.graphics.Bitmap
import android.graphics.PointF
import android.net.Uri
import app.gradient.ColorPoint
import app.gradient.ImageFillMode
import app.render.GlRenderer
import app.render.PluginRegistry
import app.render.ScalableRenderer
import app.render.api.ImageSpec
import com.daldario.filterengine.GlThread
import java.io.IOException
import java.util.Random

class RenderState : ScalableRenderer, Cloneable {
    var filter: ImageSpec? = null
    var intensity: Float = 0f
    var colorMatrix: FloatArray? = null
    var backgroundColor: Int? = null
    var timestamp: Long? = null
    /**
     * Random in [0, 1) per instance; it is sent as the strength to setGraph and setProgress.
     */
    var seed = Random().nextFloat()
    /**
     * As the setters and applyToRenderer use them, position holds the offset, origin the focus,
     * scalePoint the pivot, exposure the rotation and temperature the alpha.
     */
    var position: PointF? = null
    var origin: PointF? = null
    var scalePoint: PointF? = null
    var temperature: Float? = null
    var exposure: Float? = null

    var bitmap: Bitmap? = null
    var bitmapInfo: ImageFillMode? = null
    var overlays: List<ColorPoint>? = null

    /**
     * While null, every queued closure runs without effect.
     */
    var renderer: GlRenderer? = null

    /**
     * Receives every queued renderer call; while it is null, calls are dropped but fields still
     * change.
     */
    var dispatcher: ((() -> Unit) -> Unit)? = null

    var pendingAction: (() -> Unit)? = null

    @Throws(IOException::class)
    fun loadFromUri(uri: Uri?): ImageSpec?
    {
        val savedSeed = seed
        // Nothing is reset first, so a field whose source is missing in the new filter keeps its
        // old value, and the queued action sends that old value again.
        filter = PluginRegistry.load(uri)
        filter?.getColors()?.also {
            // Only the first two entries are read: colors [0.2, 0.7, 1.0] give position (0.2,
            // 0.7), and an array shorter than two leaves position unchanged.
            if (it.size > 1) position = PointF(it[0], it[1])
        }

        filter?.getPoints()?.also {
            if (it.size > 1) origin = PointF(it[0], it[1])
        }

        filter?.getHeight()?.also {
            exposure = it.toFloat()
        }

        filter?.getNormals()?.also {
            if (it.size > 1) scalePoint = PointF(it[0], it[1])
        }

        filter?.getWidth()?.also {
            temperature = it.toFloat()
        }

        seed = savedSeed
        // The action holds the same PointF objects, so a later setOffset, setFocus or setPivot
        // that edits them in place changes what it sends if it has not yet run.
        enqueue(ApplyStateAction(this, savedSeed, position, origin, exposure, scalePoint, temperature))
        return filter
    }

    /**
     * Returns the new seed, which reaches the renderer through setProgress.
     */
    fun reseed(): Float
    {
        val value = Random().nextFloat()
        seed = value
        enqueue {
            renderer?.setProgress(value)
        }

        return value
    }

    /**
     * A distinct JVM name is needed because the seed property already generates a setSeed(float)
     * setter.
     */
    @JvmName("updateSeed")
    fun setSeed(value: Float)
    {
        seed = value
        enqueue(StrengthUpdate(this, value))
    }

    override fun setScale(scale: Float)
    {
        intensity = scale
        enqueue(IntensityUpdate(this, scale))
    }

    override fun setRotation(rotation: Float)
    {
        exposure = rotation
        enqueue {
            renderer?.setRotation(rotation)
        }
    }

    override fun setAlpha(alpha: Float)
    {
        temperature = alpha
        enqueue {
            renderer?.setAlpha(alpha)
        }
    }

    /**
     * The existing PointF is edited in place and created only on the first call, so every holder
     * of it sees the new coordinates.
     */
    override fun setFocus(x: Float, y: Float)
    {
        val point = origin ?: PointF()
        origin = point
        point.x = x
        point.y = y
        enqueue {
            renderer?.setFocus(x, y)
        }
    }

    override fun setBackgroundColor(color: Int)
    {
        backgroundColor = color
        bitmap = null
        bitmapInfo = null
        overlays = null
        enqueue {
            renderer?.setBackgroundColor(color)
        }
    }


    override fun setOffset(x: Float, y: Float)
    {
        val point = position ?: PointF()
        position = point
        point.x = x
        point.y = y
        enqueue {
            renderer?.setOffset(x, y)
        }
    }

    override fun setPivot(x: Float, y: Float)
    {
        val point = scalePoint ?: PointF()
        scalePoint = point
        point.x = x
        point.y = y
        enqueue {
            renderer?.setPivot(x, y)
        }
    }

    override fun setMatrix(matrix: FloatArray)
    {
        // The caller's array is kept as is, so changing it later changes what applyToRenderer
        // sends.
        colorMatrix = matrix
        enqueue {
            renderer?.setMatrix(matrix)
        }
    }

    // Like setBackgroundColor, a bitmap or gradients replace whatever background was set before.
    override fun setBitmap(bitmap: Bitmap, fillMode: ImageFillMode)
    {
        this.bitmap = bitmap
        bitmapInfo = fillMode
        backgroundColor = null
        overlays = null
        enqueue {
            renderer?.setBitmap(bitmap, fillMode)
        }
    }

    override fun setGradients(colors: List<ColorPoint>)
    {
        overlays = colors
        backgroundColor = null
        bitmap = null
        bitmapInfo = null
        enqueue {
            renderer?.setGradients(colors)
        }
    }

    override fun setTime(time: Long)
    {
        timestamp = time
        enqueue {
            renderer?.setTime(time)
        }
    }

    // Hands the action to the dispatcher, then runs the pending callback
    fun enqueue(action: () -> Unit)
    {
        // ActionWrapper only forwards to the action.
        dispatcher?.invoke(ActionWrapper(action))
        pendingAction?.invoke()
    }

    // Pushes a snapshot of the whole state to the renderer
    @GlThread
    fun applyToRenderer()
    {
        // The clone copies only references: a setter that replaces a field during the replay does
        // not affect it, but PointF and array contents stay shared.
        val clone = this.clone()
        clone.filter?.also {
            renderer?.setGraph(it, clone.seed)
        }

        renderer?.setScale(clone.intensity)
        clone.colorMatrix?.also {
            renderer?.setMatrix(it)
        }

        // A bitmap is sent only when its fill mode is also set.
        clone.bitmap?.let { bitmap ->
            clone.bitmapInfo?.let { info ->
                renderer?.setBitmap(bitmap, info)
            }
        }

        // Normally only one of bitmap, color and gradients is non-null here, because their setters
        // clear the others.
        clone.backgroundColor?.also {
            renderer?.setBackgroundColor(it)
        }

        clone.overlays?.also {
            renderer?.setGradients(it)
        }

        clone.timestamp?.also {
            renderer?.setTime(it)
        }

        clone.position?.also {
            renderer?.setOffset(it.x, it.y)
        }

        clone.origin?.also {
            renderer?.setFocus(it.x, it.y)
        }

        clone.exposure?.also {
            renderer?.setRotation(it)
        }

        clone.scalePoint?.also {
            renderer?.setPivot(it.x, it.y)
        }

        clone.temperature?.also {
            renderer?.setAlpha(it)
        }
    }

    /**
     * Shallow copy without renderer, dispatcher or pendingAction, so enqueue on the copy sends
     * nothing; the copied seed replaces the copy's own random seed.
     */
    public override fun clone(): RenderState
    {
        return RenderState().also {
            it.intensity = intensity
            it.filter = filter
            it.colorMatrix = colorMatrix
            it.backgroundColor = backgroundColor
            it.bitmap = bitmap
            it.bitmapInfo = bitmapInfo
            it.overlays = overlays
            it.timestamp = timestamp
            it.seed = seed
            it.position = position
            it.origin = origin
            it.exposure = exposure
            it.scalePoint = scalePoint
            it.temperature = temperature
        }
    }

    private class ActionWrapper(private val action: () -> Unit) : () -> Unit
    {
        override fun invoke() {
            action()
        }
    }

    /**
     * Sends its value through setProgress, like reseed.
     */
    private class StrengthUpdate (private val renderState: RenderState, private val strength: Float) :
            () -> Unit
    {
        override fun invoke() {
            renderState.renderer?.setProgress(strength)
        }
    }

    /**
     * Sends the intensity through setScale.
     */
    class IntensityUpdate (private val renderState: RenderState, private val value: Float) :
            () -> Unit
    {
        override fun invoke() {
            renderState.renderer?.setScale(value)
        }
    }
}
