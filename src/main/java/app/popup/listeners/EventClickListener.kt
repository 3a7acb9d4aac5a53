/*
 * Forwards a tap on a popup button to the popup activity, passing that button's uri and event
 * together.
 */
package app.popup.listeners

import android.view.View
import app.popup.model.PopupEventItem
import com.daldario.pribetro.popup.PopupActivity

class EventClickListener(
    private val activity: PopupActivity,
    private val item: PopupEventItem
) : View.OnClickListener {
    override fun onClick(view: View) {
        activity.handleClick(item.uri, item.event)
    }
}
