/*
 * Shows centred custom toasts from any thread. show hands calls made off the main thread to a
 * main-looper handler. showToast inflates the custom layout and cancels any toast still on screen
 * before showing the new one. currentToast holds the last toast so the next call can replace it.
 */
package app.util

import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.TextView
import android.widget.Toast
import app.global.globalContext
import com.daldario.pribetro.R

object ToastUtil {
    private var currentToast: Toast? = null
    private val handler = Handler(Looper.getMainLooper())

    @JvmStatic
    fun show(text: String?) {
        if (text.isNullOrEmpty()) return
        val gravity = Gravity.CENTER
        // Toasts must be created on the main thread, so calls from other threads are posted to the
        // handler.
        if (Looper.getMainLooper() != Looper.myLooper()) {
            handler.post(ToastRunnable(text, gravity, Toast.LENGTH_SHORT))
        } else {
            showToast(text, gravity, Toast.LENGTH_SHORT)
        }
    }

    @JvmStatic
    fun showResource(stringResId: Int) {
        // 0 is never a valid resource ID, so it is treated as no message.
        if (stringResId == 0) {
            return
        }
        show(globalContext.getString(stringResId))
    }

    fun showToast(text: String, gravity: Int?, duration: Int) {
        val layout = LayoutInflater.from(globalContext).inflate(R.layout.view_toast, null)
        val txt = layout.findViewById<TextView>(R.id.toast_text)
        txt.text = text
        // Caps the text width at three quarters of the screen, for example 810 px on a 1080 px
        // display.
        txt.maxWidth = globalContext.resources.displayMetrics.widthPixels * 3 / 4
        currentToast?.cancel()
        currentToast = Toast(globalContext).apply {
            view = layout
            setDuration(duration)
            val yOffset = globalContext.resources.getDimension(R.dimen.toast_y_offset).toInt()
            gravity?.let {
                setGravity(it, 0, yOffset)
            }
            // Adds a vertical margin of 10% of the container height.
            setMargin(0f, 0.1f)
            show()
        }
    }
}
