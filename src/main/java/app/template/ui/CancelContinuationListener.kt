/*
 * Turns a dialog cancel into a false result by resuming the suspended caller's continuation with
 * false.
 */
package app.template.ui

import android.content.DialogInterface
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

class CancelContinuationListener(
    private val continuation: Continuation<Boolean>
) : DialogInterface.OnCancelListener {

    override fun onCancel(dialog: DialogInterface?) {
        continuation.resume(false)
    }
}
