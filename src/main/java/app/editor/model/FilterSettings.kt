package app.editor.model

import com.daldario.pribetro.privilege.model.resource.Filter

/**
 * index and intensity may be null. The other adjustments always hold a value.
 */
class FilterSettings(
    var filter: Filter,
    var index: Int?,
    var brightness: Float,
    var contrast: Float,
    var saturation: Float,
    var warmth: Float,
    var sharpness: Float,
    var vignette: Float,
    var grain: Float,
    var fade: Float,
    var intensity: Float?
) {
    /** Filled from the filter's own value on its first render. */
    var exposure: Float? = null
}
