/*
 * When the popup dialog appears, hands the content's presentEvent to the activity as an action. If
 * there is no presentEvent, showing does nothing further.
 */
package app.popup.listeners

import android.content.DialogInterface
import android.view.View
import app.popup.model.PopupContent
import com.daldario.pribetro.popup.PopupActivity

class PopupShowListener(
    private val activity: PopupActivity,
    view: View,
    private val content: PopupContent
) : DialogInterface.OnShowListener {
    override fun onShow(dialog: DialogInterface) {
        content.presentEvent?.let { activity.handleAction(it) }
    }
}
