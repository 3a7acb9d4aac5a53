/*
 * Plain value carrying a total, an index and a fractional subProgress.
 */
package app.aspect

data class NestedProgress(
    val total: Int,
    val index: Int,
    val subProgress: Float
)
