/*
 * Holds a source size and a target size. Either setter stores its pair and calls applyTargetSize,
 * which copies the target into the applied fields and then runs every listener.
 */
package app.gl.render

class SizeTracker : SizeAware {
    var width = 0
    var height = 0
    var appliedWidth = 0
    var appliedHeight = 0
    var counter = 0
    var ready = false
    var needsUpdate = true

    var targetWidth = 0
    var targetHeight = 0

    var listeners: MutableList<() -> Unit> = ArrayList()

    fun setTargetSize(width: Int, height: Int) {
        targetWidth = width
        targetHeight = height

        applyTargetSize()
    }

    fun setSize(width: Int, height: Int) {
        this.width = width
        this.height = height
        applyTargetSize()
    }

    fun applyTargetSize() {
        needsUpdate = true
        // With a zero source side, the applied size keeps its old value and no listener runs, but
        // needsUpdate is still set.
        if (width == 0 || height == 0) {
            return
        }


        appliedWidth = targetWidth
        appliedHeight = targetHeight

        listeners.forEach {
            it.invoke()
        }
    }
}
