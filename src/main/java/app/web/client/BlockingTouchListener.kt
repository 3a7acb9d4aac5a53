/*
 * Returning true consumes every touch, so the view itself never reacts to it.
 */
package app.web.client

import android.view.MotionEvent
import android.view.View

object BlockingTouchListener : View.OnTouchListener {
    override fun onTouch(view: View?, event: MotionEvent?): Boolean = true
}
