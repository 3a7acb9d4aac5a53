/*
 * A fullscreen loading dialog bound to a coroutine Job. It appears only while the job is active
 * and dismisses itself when the job completes, whatever the outcome. A message set before the
 * dialog's view is found is kept in text and applied on show. The visible flag, guarded by
 * synchronized, pairs each show with at most one dismiss. An ON_STOP event from an observed
 * lifecycle cancels the job, which in turn dismisses the dialog.
 */
package com.daldario.pribetro

import android.app.Dialog
import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.annotation.Keep
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatImageView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import app.account.CancelListener
import app.account.DialogView
import app.account.Stateful
import app.account.ViewIds
import com.bumptech.glide.Glide
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import timber.log.Timber
import java.util.concurrent.atomic.AtomicBoolean

class CancelableJobDialog(private val context: Context, val job: Job) :
    DialogView,
    Stateful,
    LifecycleObserver {

    private val scope = CoroutineScope(Dispatchers.Main)
    /**
     * True from a successful show until the next dismiss.
     */
    private val visible = AtomicBoolean(false)
    private var text = context.getString(R.string.tips_loading)
    /**
     * Used only to log how long the job ran.
     */
    private val startTime = System.currentTimeMillis()

    /**
     * Built on first access. Note that setMessage also reads it, so calling setMessage before show
     * creates the dialog early.
     */
    private val dialog: Dialog by lazy {
        val builder = AlertDialog.Builder(context, R.style.FullscreenLoadingDialog)

        val view = View.inflate(context, R.layout.dialog_loading, null)

        Glide.with(view).load(R.mipmap.pribetro_loading)
            .into(view.findViewById<AppCompatImageView>(ViewIds.vLoadingProgressBar))

        val text = view.findViewById<TextView>(ViewIds.vLoadingText)
        text.setText(this.text)

        builder.setView(view)
        builder.setCancelable(true)
        builder.setOnCancelListener(CancelListener(this))

        val d = builder.create()
        d.window?.setWindowAnimations(R.style.LoadingDialogWindowStyle)

        d
    }

    init {
        // Registered at construction, so the dialog is dismissed as soon as the job finishes.
        job.invokeOnCompletion { cause ->
            val reason = when {
                cause == null -> {
                    "SUCCESS"
                }
                job.isCancelled -> {
                    "CANCELED"
                }
                else -> {
                    "FAILURE"
                }
            }
            Timber.d("jobCompleted: $reason spent ${System.currentTimeMillis() - startTime}ms")
            this@CancelableJobDialog.dismiss()
        }
    }

    override fun dismiss() {
        synchronized(visible) {
            // compareAndSet makes repeated or concurrent dismiss calls act only once.
            if (visible.compareAndSet(true, false)) {
                Timber.d("dismiss")
                dialog.dismiss()
            }
        }
    }

    override fun show() {
        synchronized(visible) {
            // A job that has already completed fired its completion handler earlier. Showing a
            // dialog then would leave nothing to dismiss it.
            if (job.isActive && visible.compareAndSet(false, true)) {
                Timber.d("show")
                dialog.show()
                // A message set before the view existed was only stored.
                setMessage(text)
            }
        }
    }

    @Keep
    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onStop(source: LifecycleOwner) {
        this.dispose()
        source.lifecycle.removeObserver(this)
    }

    fun dispose() {
        Timber.d("dispose")
        scope.coroutineContext.cancel()
        // Cancelling the job runs the completion handler, which dismisses the dialog.
        job.cancel()
    }

    override fun setMessage(message: CharSequence) {
        val text = dialog.findViewById<TextView>(R.id.vLoadingText)
        // When no view is found, the message is only stored, and show() applies it later.
        if (text == null) {
            this.text = message.toString()
        } else {
            Timber.d("setText: $message")
            text.text = message
        }
    }

    override fun setProgress(messageId: Int) {
        // Resolves the string resource, then goes through setMessage, including its buffering when
        // no view is found.
        setMessage(context.getText(messageId))
    }
}
