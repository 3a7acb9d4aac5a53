/*
 * Singleton no-op () -> Unit, usable wherever an empty callback is needed.
 */
package app.filter.shader

object UnitProvider : () -> Unit {
    override fun invoke() {
    }
}
