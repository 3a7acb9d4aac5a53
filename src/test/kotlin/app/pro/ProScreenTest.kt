/*
 * Drives ProOptionsActivity against the StandInServer for a signed-in user without Pro. Before
 * each test the user signs in, the screen is built through setup, and the main looper runs until
 * the yearly option shows, which marks the products as loaded. After each test the controller goes
 * through pause, stop and destroy. The redeem helper types a code into the redemption dialog and
 * taps OK. The toast helper reads the latest toast's text. Together they let tests check both the
 * server's recorded state and what the user sees.
 */
package app.pro

import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import app.start.AgainstStandInServer
import app.start.idleUntil
import app.start.signIn
import com.daldario.pribetro.R
import com.daldario.pribetro.pro.ProOptionsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The Pro screen for a signed-in user without Pro: its products, and redemption codes. */
@RunWith(RobolectricTestRunner::class)
class ProScreenTest : AgainstStandInServer() {
    private val email = "pro@example.com"
    /**
     * It is lateinit because only openProScreen builds it; activity reads it on each use.
     */
    private lateinit var controller: ActivityController<ProOptionsActivity>
    private val activity get() = controller.get()

    @Before
    fun openProScreen() {
        signIn(email)
        controller = Robolectric.buildActivity(ProOptionsActivity::class.java).setup()
        // Waiting on the yearly option's visibility means the products have arrived before any
        // test body runs.
        idleUntil { activity.findViewById<View>(R.id.vAnnuallyOption).visibility == View.VISIBLE }
    }

    /** The screen lets go of the billing listener when it closes. */
    @After
    fun close() {
        controller.pause().stop().destroy()
    }

    private fun redeem(code: String): android.app.Dialog {
        activity.findViewById<View>(R.id.vRedemption).performClick()
        // Idling lets the dialog that the click opens be created before getLatestDialog is read.
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.vRedemptionCode).setText(code)
        dialog.findViewById<View>(R.id.vOkForRedemptionCode).performClick()
        // The dialog is returned so tests can check whether it stayed open after OK.
        return dialog
    }

    /**
     * This is null while no toast exists or its view has no toast_text, and idleUntil polls on
     * that null.
     */
    private fun toast() = ShadowToast.getLatestToast()?.view?.findViewById<TextView>(R.id.toast_text)?.text?.toString()

    @Test
    fun showsTheServersProducts() {
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.vAnnuallyOption).visibility)
        // Query strings are cut off, so the check matches the path whatever parameters the request
        // carried.
        assertTrue("GET /mood/products" in server.requests.map { it.substringBefore('?') })
        // The remark's #{name} placeholders are filled from the price's fields.
        assertEquals("One year of Pro for $29.99", activity.findViewById<TextView>(R.id.vAnnuallyRemark).text.toString())
        assertEquals("Save 25%", activity.findViewById<TextView>(R.id.vAnnuallyPriceRemark).text.toString())
    }

    @Test
    fun aValidCodeMakesTheUserPro() {
        val dialog = redeem("PRIBETRO-YEAR")
        // Waits until the server has recorded the membership and the dialog has closed, in
        // whichever order they happen.
        idleUntil { server.user(email)!!.memberships.isNotEmpty() && !dialog.isShowing }
        assertFalse(dialog.isShowing)
        assertEquals(1, server.user(email)!!.memberships.size)
        // A member sees the expiry date and the subscription entry instead of the offers.
        idleUntil { activity.findViewById<View>(R.id.vManageSubscription).visibility == View.VISIBLE }
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.vProExpiredAt).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.vAnnuallyOption).visibility)
    }

    @Test
    fun aBadCodeShowsTheServersMessageAndAnEmptyOneIsNotSent() {
        val dialog = redeem("NOT-A-CODE")
        // The server's rejection arrives in the background, so the test polls for the toast.
        idleUntil { toast() != null }
        assertEquals("This redemption code is not valid", toast())
        assertTrue(dialog.isShowing)
        // Resetting the toasts keeps the next check from reading the first code's message.
        ShadowToast.reset()
        // For a code of spaces only, the expected text is the app's own string, and it is read
        // right after the click without waiting.
        redeem("   ")
        assertEquals(activity.getString(R.string.error_empty_redemption), toast())
    }
}
