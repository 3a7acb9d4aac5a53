/*
 * Runs an action, then quits the calling thread's looper.
 */
package app.filter

import android.os.Looper

internal class LooperQuitTask(private val action: () -> Unit) : Runnable
{
    override fun run() {
        action()
        Looper.myLooper().quit()
    }
}
