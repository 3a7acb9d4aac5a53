/*
 * Adapts a Kotlin function to Runnable so that Handler.post can run it.
 */
package app.filter.shader

class InvokeRunnable(private val action: () -> Unit) : Runnable {
    override fun run() {
        action()
    }
}
