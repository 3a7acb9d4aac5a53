/*
 * Exercises SettingsActivity and LogoutActivity for a user signed in at the StandInServer through
 * signIn. One test reads the account email and the Pro offer. Another has the store hold a
 * subscription and checks that recovering it reaches the server. The last checks that logout
 * clears the cached user and opens Home. Each test signs in with its own email, so server records
 * for one test do not mix with another's.
 */
package app.settings

import android.view.View
import android.widget.TextView
import app.start.AgainstStandInServer
import app.start.idleUntil
import app.start.signIn
import com.daldario.pribetro.R
import com.daldario.pribetro.home.HomeActivity
import com.daldario.pribetro.logout.LogoutActivity
import com.daldario.pribetro.pro.ProOptionsActivity
import com.daldario.pribetro.settings.SettingsActivity
import com.daldario.pribetro.user.UserRepo
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Settings for a signed-in user, and logging out. */
@RunWith(RobolectricTestRunner::class)
class SettingsTest : AgainstStandInServer() {
    @Test
    fun settingsShowTheAccountAndOfferProToAUserWithoutIt() {
        signIn("settings@example.com")
        val activity = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        // The email appears only after the user loads, so the test polls for it; the ?. covers a
        // view that is not found yet.
        idleUntil { activity.findViewById<TextView>(R.id.vUserEmail)?.text == "settings@example.com" }
        assertEquals("settings@example.com", activity.findViewById<TextView>(R.id.vUserEmail).text)
        // A user with no membership sees the Pro entry, and tapping it must start
        // ProOptionsActivity.
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.vBePro).visibility)
        activity.findViewById<View>(R.id.vBePro).performClick()
        assertEquals(ProOptionsActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
    }

    @Test
    fun recoverPurchaseSendsTheStoresSubscriptionToTheServer() {
        signIn("restore@example.com")
        // A test's own call: the store holds a yearly subscription for this user.
        BillingClient.addOwnedPurchase(Purchase("pro.yearly", "token-1"))
        val activity = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        // The test expects recovery to send the owned purchase to the server. Recovery ends with
        // the tips_recover_over toast, so that text is the wait condition.
        activity.findViewById<View>(R.id.vRecoverPurchase).performClick()
        val over = activity.getString(R.string.tips_recover_over)
        idleUntil { ShadowToast.getLatestToast()?.view?.findViewById<TextView>(R.id.toast_text)?.text == over }
        assertTrue("POST /mood/google/subscription" in server.requests)
        // Exactly one membership is expected for the one owned purchase.
        assertEquals(1, server.user("restore@example.com")!!.memberships.size)
        // Owned purchases are set through a static call on BillingClient, so they are cleared to
        // keep other tests from seeing this one.
        BillingClient.clearOwnedPurchases()
    }

    @Test
    fun logoutForgetsTheUserAndGoesHome() {
        signIn("logout@example.com")
        val activity = Robolectric.buildActivity(LogoutActivity::class.java).setup().get()
        // LogoutActivity has already started Home by the time setup returns.
        assertEquals(HomeActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
        // runBlocking is used because hasCachedUser is a suspend call.
        assertFalse(runBlocking { GlobalContext.get().get<UserRepo>().hasCachedUser() })
    }
}
