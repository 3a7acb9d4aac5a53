/*
 * Declares setters for the sharpen and adjust values, the image step factors and three further
 * factors.
 */
package app.gpu.filter

interface SharpenAdjustSetters {
    fun setSharpness(sharpness: Float)
    fun setTemperature(temperature: Float)
    fun setTint(tint: Float)
    fun setHighlights(highlights: Float)
    fun setShadows(shadows: Float)
    fun setVignette(vignette: Float)

    fun setImageWidthFactor(imageWidthFactor: Float)
    fun setImageHeightFactor(imageHeightFactor: Float)

    fun setFactorA(factor: Float)
    fun setFactorB(factor: Float)
    fun setFactorC(factor: Float)
}
