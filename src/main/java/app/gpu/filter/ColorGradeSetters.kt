/*
 * Declares setters for an active flag and the five colour grade values.
 */
package app.gpu.filter

interface ColorGradeSetters {
    fun setActive(active: Boolean)
    fun setGamma(gamma: Float)
    fun setContrast(contrast: Float)
    fun setSaturation(saturation: Float)
    fun setFade(fade: Float)
    fun setNoise(noise: Float)
}
