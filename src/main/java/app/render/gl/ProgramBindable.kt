/*
 * Implemented by objects that look up their location in a linked program.
 */
package app.render.gl

interface ProgramBindable {
    fun bindLocation(handle: Int)
}
