package app.pribetro.core.coupon

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View

/**
 * Opens the store's page where the Pro subscription of this app is managed.
 */
class ManageSubscriptionClickListener(private val context: Context) : View.OnClickListener {
    override fun onClick(view: View) {
        val uri = Uri.parse("https://play.google.com/store/account/subscriptions?package=${context.packageName}")
        context.startActivity(Intent(Intent.ACTION_VIEW, uri))
    }
}
