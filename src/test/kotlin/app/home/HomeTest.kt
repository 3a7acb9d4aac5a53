/*
 * Robolectric tests of HomeActivity's no-network tip. The tip is found by collecting the text of
 * every TextView under the window's decor view. One test starts with no active network. The other
 * starts online, then calls the registered network callbacks directly with lost and available, and
 * checks the tip appears and goes away.
 */
package app.home

import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.start.AgainstStandInServer
import app.start.idleUntil
import com.daldario.pribetro.R
import com.daldario.pribetro.home.HomeActivity
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Home's shell when the device has no network. */
@RunWith(RobolectricTestRunner::class)
class HomeTest : AgainstStandInServer() {
    /**
     * Walks the tree depth-first. Visibility is not checked, so a view only counts as gone once it
     * leaves the tree.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun withoutANetworkHomeShowsTheNoNetworkTip() {
        val connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
        // Cleared before the activity is built so that startup already sees no network.
        shadowOf(connectivity).setActiveNetworkInfo(null)
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        val tip = home.getString(R.string.tips_show_no_network)
        idleUntil { tip in texts(home.window.decorView) }
        assertTrue(tip in texts(home.window.decorView))
    }

    @Test
    fun losingTheNetworkShowsTheTipAndItsReturnDismissesIt() {
        val connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        val tip = home.getString(R.string.tips_show_no_network)
        // Lets startup work finish so the absence check does not pass merely because the tip has
        // not been posted yet.
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(tip in texts(home.window.decorView))

        val network = connectivity.activeNetwork
        // Calls each registered callback as if the current network were lost. onAvailable below
        // brings it back.
        shadowOf(connectivity).networkCallbacks.forEach { it.onLost(network) }
        idleUntil { tip in texts(home.window.decorView) }
        assertTrue(tip in texts(home.window.decorView))
        shadowOf(connectivity).networkCallbacks.forEach { it.onAvailable(network) }
        idleUntil { tip !in texts(home.window.decorView) }
        assertFalse(tip in texts(home.window.decorView))
    }
}
