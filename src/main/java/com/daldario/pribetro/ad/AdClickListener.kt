/*
 * Handles clicks on PribetroAdView's fallback banner by wrapping a tracking call in AdClickAction
 * and handing it to runTracking.
 */
package com.daldario.pribetro.ad

import android.content.Context
import android.view.View
import util.tracking.runTracking
import app.crumb.tracker.CrumbTracker

class AdClickListener(val pribetroAdView: PribetroAdView, val context: Context) : View.OnClickListener {
    class AdClickAction(private val listener: AdClickListener) : () -> Unit {
        override fun invoke() {
            // sourceType is read when the action runs, not when it is built; an unset value falls
            // back to an empty string.
            CrumbTracker.track(listener.pribetroAdView.sourceType ?: "")
        }
    }

    override fun onClick(v: View?) {
        runTracking(AdClickAction(this))
    }
}
