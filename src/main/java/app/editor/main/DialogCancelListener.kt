/*
 * Resumes the suspended caller with false when the dialog is cancelled. A continuation may be
 * resumed only once.
 */
package app.editor.main

import android.content.DialogInterface
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

class DialogCancelListener(private val continuation: Continuation<Boolean>) : DialogInterface.OnCancelListener {

    override fun onCancel(dialog: DialogInterface) {
        continuation.resume(false)
    }
}
