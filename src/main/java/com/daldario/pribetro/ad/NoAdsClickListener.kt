/*
 * Shared, stateless click handler that routes from the clicked view's context to
 * ProOptionsActivity and tags the intent with sourceType "ad".
 */
package com.daldario.pribetro.ad

import android.content.Intent
import android.view.View
import com.daldario.pribetro.pro.ProOptionsActivity
import app.router.Router

object NoAdsClickListener : View.OnClickListener {
    override fun onClick(v: View) {
        val context = v.context
        Router.route(context, Intent(context, ProOptionsActivity::class.java).apply {
            putExtra("sourceType", "ad")
        })
    }
}
