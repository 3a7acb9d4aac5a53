/*
 * Point with a packed color; as a plain class, equality compares references.
 */
package app.gradient

class ColorPoint(
    val x: Int,
    val y: Int,
    val color: Int
)
