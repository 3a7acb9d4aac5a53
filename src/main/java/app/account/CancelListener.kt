/*
 * When the dialog is cancelled, cancels the job held by its owning dialog.
 */
package app.account

import android.content.DialogInterface
import com.daldario.pribetro.CancelableJobDialog

class CancelListener(private val owner: CancelableJobDialog) : DialogInterface.OnCancelListener {

    override fun onCancel(dialog: DialogInterface) {
        owner.job.cancel()
    }
}
