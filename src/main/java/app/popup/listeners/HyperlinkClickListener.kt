/*
 * Forwards a tap on a hyperlink in popup text to the activity. It pairs the tapped link with the
 * popup's clickContentEvent, which may be null.
 */
package app.popup.listeners

import android.view.View
import app.popup.model.PopupContent
import com.daldario.pribetro.popup.HyperlinkTextView
import com.daldario.pribetro.popup.PopupActivity

class HyperlinkClickListener(
    private val link: String,
    private val activity: PopupActivity,
    view: HyperlinkTextView,
    private val content: PopupContent
) : View.OnClickListener {
    override fun onClick(view: View) {
        activity.handleClick(link, content.clickContentEvent)
    }
}
