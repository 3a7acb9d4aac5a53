/*
 * Drives a pro subscription options screen built on a shared base activity. It links the Billings
 * purchase callback to the view model only between onCreate and onDestroy. Each chosen product is
 * tagged with the Google in-app payment channel and then sent to purchase. The base class gets a
 * membership observer through createMembershipObserver, and that observer switches the screen
 * between purchase offers and subscription management depending on whether the member is pro.
 */
package com.daldario.pribetro.pro

import android.os.Bundle
import androidx.lifecycle.Observer
import app.pribetro.core.coupon.ManageSubscriptionClickListener
import app.pribetro.coupon.BaseProOptionsActivity
import app.pribetro.coupon.PurchaseViewModel
import com.daldario.pribetro.R
import com.daldario.pribetro.billing.Billings
import com.daldario.pribetro.privilege.model.Membership
import app.util.toFormatString
import com.daldario.pribetro.util.gone
import com.daldario.pribetro.util.showViews
import kotlinx.android.synthetic.main.activity_pro_options.*
import java.util.Date

class ProOptionsActivity : BaseProOptionsActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Registered after super.onCreate so the base class has vm ready, and cleared in onDestroy
        // before super runs, so Billings holds no reference to this screen once it is gone.
        Billings.setPurchaseListener(vm::onPurchasesUpdated)
    }

    override fun onDestroy() {
        Billings.clearListener()
        super.onDestroy()
    }

    override fun onProductSelected(product: PurchaseViewModel.Product) {
        product.paymentChannel = "google:iap"
        purchase(product)
    }

    // Pro members see their expiry date and the subscription management entry instead of the purchase options
    private val membershipObserver = object : Observer<Membership> {
        override fun onChanged(membership: Membership?) {
            if (membership != null && membership.isPro) {
                if (membership.expireAt == null) {
                    gone(vProExpiredAt)
                } else {
                    showViews(vProExpiredAt)
                    vProExpiredAt.text = getString(
                        R.string.format_expired_at,
                        Date(membership.expireAt!! * 1000).toFormatString(
                            "yyyy-MM-dd"
                        )
                    )
                }
                showViews(vManageSubscription)
                // A pro member can't buy again, so both purchase options are hidden while
                // management is shown.
                gone(vAnnuallyOption, vTrialOption)
                vManageSubscription.setOnClickListener(ManageSubscriptionClickListener(this@ProOptionsActivity))
            } else {
                // A null or non-pro membership hides the expiry date and the management entry, and
                // leaves the purchase options' visibility as it was.
                gone(vProExpiredAt, vManageSubscription)
            }
        }
    }

    /**
     * Returns the same observer instance on every call.
     */
    override fun createMembershipObserver(): Observer<Membership> {
        return membershipObserver
    }
}
