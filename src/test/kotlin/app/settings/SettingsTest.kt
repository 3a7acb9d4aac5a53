package app.settings

import android.view.View
import android.widget.TextView
import app.start.AgainstStandInServer
import app.start.idleUntil
import com.daldario.pribetro.R
import com.daldario.pribetro.home.HomeActivity
import com.daldario.pribetro.logout.LogoutActivity
import com.daldario.pribetro.pro.ProOptionsActivity
import com.daldario.pribetro.settings.SettingsActivity
import com.daldario.pribetro.user.UserRepo
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.server.StandInServer

/** Settings for a signed-in user, and logging out. */
@RunWith(RobolectricTestRunner::class)
class SettingsTest : AgainstStandInServer() {
    private fun signIn(email: String) = runBlocking {
        GlobalContext.get().get<UserRepo>().loginWithGoogle(email, StandInServer.idToken(email))
    }

    @Test
    fun settingsShowTheAccountAndOfferProToAUserWithoutIt() {
        signIn("ada@example.com")
        val activity = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        idleUntil { activity.findViewById<TextView>(R.id.vUserEmail)?.text == "ada@example.com" }
        assertEquals("ada@example.com", activity.findViewById<TextView>(R.id.vUserEmail).text)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.vBePro).visibility)
        activity.findViewById<View>(R.id.vBePro).performClick()
        assertEquals(ProOptionsActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
    }

    @Test
    fun logoutForgetsTheUserAndGoesHome() {
        signIn("grace@example.com")
        val activity = Robolectric.buildActivity(LogoutActivity::class.java).setup().get()
        assertEquals(HomeActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
        assertFalse(runBlocking { GlobalContext.get().get<UserRepo>().hasCachedUser() })
    }
}
