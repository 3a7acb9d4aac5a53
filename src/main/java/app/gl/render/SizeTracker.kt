package app.gl.render

class SizeTracker : SizeAware {
    private var width = 0
    private var height = 0
    private var appliedWidth = 0
    private var appliedHeight = 0
    private var counter = 0
    private var ready = false
    private var needsUpdate = true

    private var targetWidth = 0
    private var targetHeight = 0

    private var listeners: MutableList<() -> Unit> = ArrayList()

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

    /**
     * needsUpdate is raised even while width or height is 0; listeners then wait until both are
     * nonzero and run on every call.
     */
    private fun applyTargetSize() {
        needsUpdate = true
        if (width == 0 || height == 0) {
            return
        }


        // Applies the target size, not the setSize values.
        appliedWidth = targetWidth
        appliedHeight = targetHeight

        listeners.forEach {
            it.invoke()
        }
    }
}
