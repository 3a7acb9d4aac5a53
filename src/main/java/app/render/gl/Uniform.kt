/*
 * A program-bound value that uploads itself to GL through apply.
 */
package app.render.gl

interface Uniform : ProgramBindable {
    fun apply()
}
