package com.daldario.pribetro.ad

import android.content.Context
import android.view.View
import lib.app.main.click.ClickEvents
import lib.app.main.track.EventTrackerContext

class AdClickListener(val pribetroAdView: PribetroAdView, val context: Context) : View.OnClickListener {
    class AdClickAction(private val listener: AdClickListener) : () -> Unit {
        override fun invoke() {
            // sourceType is read at tap time, so the tracked event follows the current value and
            // may be null.
            EventTrackerContext.track(listener.context, listener.pribetroAdView.sourceType)
        }
    }

    override fun onClick(v: View?) {
        ClickEvents.runClickEvent(AdClickAction(this))
    }
}
