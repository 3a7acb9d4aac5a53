/*
 * Handles clicks on the template view's fallback banner by handing an AdSaveClickAction to
 * runTracking; the action tracks the fixed "ad:save" event, whichever view was clicked.
 */
package com.daldario.pribetro.ad

import android.content.Context
import android.view.View
import util.tracking.runTracking
import app.crumb.tracker.CrumbTracker

class AdSaveClickListener(pribetroAdTemplateView: PribetroAdTemplateView, val context: Context) : View.OnClickListener {
    class AdSaveClickAction(private val listener: AdSaveClickListener) : () -> Unit {
        override fun invoke() {
            CrumbTracker.track("ad:save")
        }
    }

    override fun onClick(v: View?) {
        runTracking(AdSaveClickAction(this))
    }
}
