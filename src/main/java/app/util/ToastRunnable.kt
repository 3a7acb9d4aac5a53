package app.util

/**
 * Wraps one ToastUtil.showToast call so it can be posted to the main thread.
 */
class ToastRunnable(private val message: String, private val gravity: Int?, private val duration: Int) : Runnable {
    override fun run() {
        ToastUtil.showToast(message, gravity, duration)
    }
}
