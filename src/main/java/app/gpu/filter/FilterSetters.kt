package app.gpu.filter

/**
 * Combines the sharpen/adjust and colour grade setter sets into one type.
 */
interface FilterSetters : SharpenAdjustSetters, ColorGradeSetters
