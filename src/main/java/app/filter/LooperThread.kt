package app.filter

import android.os.Handler
import android.os.Looper
import app.gl.egl.EglCore

open class LooperThread(private val initAction: (() -> Unit)? = null) : Thread()
{
    private val lock = Object()
    private var ready = false
    lateinit var handler: Handler
    /** The EGL context of the surfaces drawn on this thread, made when the first one is. */
    private val eglCoreLazy = lazy { EglCore(null, 0) }
    val eglCore by eglCoreLazy

    override fun run() {
        Looper.prepare()
        initAction?.invoke()
        // Handler() binds to this thread's looper, so it must come after Looper.prepare().
        handler = Handler()
        synchronized(lock) {
            ready = true
            lock.notify()
        }
        Looper.loop()
        // The looper has quit, so the EGL context made for this thread goes too.
        if (eglCoreLazy.isInitialized()) eglCore.release()
        synchronized(lock) {
            ready = false
        }
    }

    // Blocks until the looper and its handler are ready
    override fun start() {
        super.start()
        synchronized(lock) {
            // An interrupt does not end the wait; start returns only after run has set ready.
            while (!ready)
            {
                try
                {
                    lock.wait()
                }
                catch (ie: InterruptedException)
                {

                }
            }
        }
    }
}
