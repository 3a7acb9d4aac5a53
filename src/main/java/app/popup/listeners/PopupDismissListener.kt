/*
 * Closes the popup activity whenever its dialog is dismissed, whatever the cause, by calling
 * finish on it.
 */
package app.popup.listeners

import android.content.DialogInterface
import android.view.View
import app.popup.model.PopupContent
import com.daldario.pribetro.popup.PopupActivity

class PopupDismissListener(
    private val activity: PopupActivity,
    view: View,
    content: PopupContent
) : DialogInterface.OnDismissListener {

    override fun onDismiss(dialog: DialogInterface) {
        activity.finish()
    }
}
