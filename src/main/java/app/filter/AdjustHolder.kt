/*
 * Holds one image's adjustment values and passes each change on to up to two FilterSetters,
 * renderer and target. Each property is an observable delegate: a write records a push closure
 * under the property name, then dispatch gives the scheduler an action that runs that push on the
 * renderer and the target, and then notifies the listener. Only properties that have been written
 * are recorded. apply() replays them so that a renderer or target attached later receives the
 * current values.
 */
package app.filter

import app.gpu.filter.FilterSetters
import kotlin.properties.Delegates

/**
 * The adjustment values of one image. Setting a value stores it and hands its setter call to the
 * scheduler, which runs it on the renderer and the target; apply() pushes every stored value again.
 */
class AdjustHolder {
    var renderer: FilterSetters? = null
    var target: FilterSetters? = null
    var scheduler: ((() -> Unit) -> Unit)? = null
    var listener: (() -> Unit)? = null

    /**
     * Keyed by property name, so a repeated write replaces its entry but keeps the entry's first
     * position; apply() replays in that order.
     */
    private val values = LinkedHashMap<String, FilterSetters.() -> Unit>()

    private fun <T> adjustment(initial: T, setter: FilterSetters.(T) -> Unit) =
        Delegates.observable(initial) { property, _, value ->
            val push: FilterSetters.() -> Unit = { setter(value) }
            values[property.name] = push
            // Renderer and target are read when the scheduled action runs, not when the value is
            // written; without a scheduler nothing is pushed now, but the listener still runs.
            dispatch { listOfNotNull(renderer, target).forEach(push) }
        }

    var grayscale by adjustment(false) { setActive(it) }
    var sharpness by adjustment(0f) { setGamma(it) }
    var fade by adjustment(0f) { setContrast(it) }
    var vignette by adjustment(0f) { setSharpness(it) }
    var shadows by adjustment(0f) { setTemperature(it) }
    var hue by adjustment(0f) { setTint(it) }
    var vibrance by adjustment(0f) { setHighlights(it) }
    var sepia by adjustment(0f) { setSaturation(it) }
    var blur by adjustment(0f) { setFade(it) }
    var saturation by adjustment(0f) { setShadows(it) }
    var contrast by adjustment(0f) { setVignette(it) }
    var grain by adjustment(0f) { setNoise(it) }
    var tint by adjustment(0f) { setImageWidthFactor(it) }
    var highlights by adjustment(0f) { setImageHeightFactor(it) }
    var temperature by adjustment(0f) { setFactorA(it) }
    var brightness by adjustment(0f) { setFactorB(it) }
    var exposure by adjustment(0f) { setFactorC(it) }

    fun dispatch(action: () -> Unit) {
        scheduler?.invoke(action)
        listener?.invoke()
    }

    fun apply() {
        val pushes = values.values.toList()
        listOfNotNull(renderer, target).forEach { setters -> pushes.forEach { setters.it() } }
    }
}
