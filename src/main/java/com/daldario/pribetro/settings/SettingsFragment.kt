/*
 * Settings screen that shows the user's membership state and lets them recover subscription
 * purchases. The base class calls showUserInfo with a User. A valid membership shows the email and
 * expiry date and hides the bind, login and upgrade entries. Otherwise the email and upgrade entry
 * show and the expiry line is hidden. The recover entry appears only when the billing client
 * reports subscription purchases, and tapping it follows the billing view model's state with a
 * loading dialog. When DebugInfo.debug is set, tapping the title enables demo ads.
 */
package com.daldario.pribetro.settings

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.android.billingclient.api.BillingClient
import com.daldario.pribetro.R
import app.account.ViewState
import com.daldario.pribetro.ad.AdManager
import com.daldario.pribetro.billing.Billings
import app.debug.DebugInfo
import app.settings.SettingsFragmentBase
import app.settings.SettingsViewModel
import app.settings.SettingsViewModelHost
import app.util.toFormatString
import com.daldario.pribetro.util.gone
import com.daldario.pribetro.util.showViews
import app.util.ToastUtil
import org.koin.androidx.viewmodel.ext.android.viewModel
import java.util.Date

class SettingsFragment : SettingsFragmentBase() {
    private val billingsVm: SettingsViewModelHost by viewModel()

    override fun showUserInfo(user: SettingsViewModel.User) {
        val membership = user.membership
        // A null membership, or one that is not valid, falls to the else branch, which keeps
        // vBePro visible and hides the expiry line.
        if (membership != null && membership.isValid) {
            showViews(
                requireView().findViewById<TextView>(R.id.vUserEmail),
                requireView().findViewById<TextView>(R.id.vProExpiredAt)
            )
            gone(
                requireView().findViewById<TextView>(R.id.vBindEmail),
                requireView().findViewById<TextView>(R.id.vLogin),
                requireView().findViewById<TextView>(R.id.vBePro)
            )

            requireView().findViewById<TextView>(R.id.vUserEmail).text = user.userInfo?.email ?: ""
            // expireAt is in seconds
            requireView().findViewById<TextView>(R.id.vProExpiredAt).text = getString(R.string.format_expired_at, membership.expireAt?.let { Date(it.toLong() * 1000).toFormatString("yyyy-MM-dd") } ?: "")
        } else {
            showViews(
                requireView().findViewById<TextView>(R.id.vUserEmail),
                requireView().findViewById<TextView>(R.id.vBePro)
            )
            gone(
                requireView().findViewById<TextView>(R.id.vProExpiredAt),
                requireView().findViewById<TextView>(R.id.vLogin),
                requireView().findViewById<TextView>(R.id.vBindEmail)
            )

            requireView().findViewById<TextView>(R.id.vUserEmail).text = user.userInfo?.email ?: ""
        }

        // A null client or an empty purchase list hides the recover entry. The query runs on every
        // showUserInfo call.
        val purchases = Billings.client?.queryPurchases(BillingClient.SkuType.SUBS)?.purchasesList
        requireView().findViewById<TextView>(R.id.vRecoverPurchase).visibility = if (purchases.isNullOrEmpty()) View.GONE else View.VISIBLE
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        if (DebugInfo.debug) {
            requireView().findViewById<TextView>(R.id.vFragmentTitle).setOnClickListener(DemoAdClickListener)
        }
        requireView().findViewById<TextView>(R.id.vRecoverPurchase).setOnClickListener {
            // Each tap calls observe again. A Loading state shows the dialog, and any other state
            // dismisses it and shows the finished tip.
            billingsVm.state.observe(this) { loading, state ->
                if (state == ViewState.Loading) {
                    loading.show()
                } else {
                    loading.dismiss()
                    ToastUtil.show(getString(R.string.tips_recover_over))
                }
            }
        }
    }

    object DemoAdClickListener : View.OnClickListener {
        override fun onClick(v: View) {
            // This only sets the flag to true; nothing in this listener turns demo ads back off.
            AdManager.adsEnabled = true
            ToastUtil.show("enable demo ad")
        }
    }
}
