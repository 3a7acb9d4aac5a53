package app.router

import android.app.Activity
import android.app.Application
import android.net.Uri
import com.daldario.pribetro.R
import com.daldario.pribetro.logout.LogoutActivity
import com.daldario.pribetro.popup.PopupActivity
import com.daldario.pribetro.web.WebActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/** pribetro:/// links resolve to the activity whose route is a prefix of the link's path. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class RouterTest {
    /**
     * JUnit makes a new test instance for each method, so every test starts with a fresh activity
     * and no started intents.
     */
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    @Test
    fun linkGoesToTheRouteWhosePathIsItsPrefix() {
        // The address stays percent-encoded inside the link, and getQueryParameter decodes it, so
        // the target gets the plain URL.
        assertTrue(Router.route(activity, "pribetro:///web/page?url=https%3A%2F%2Fportal.example%2Fterms"))

        val started = shadowOf(activity).nextStartedActivity
        assertEquals(WebActivity::class.java.name, started.component?.className)
        assertEquals("https://portal.example/terms", started.data?.getQueryParameter("url"))

        // nextStartedActivity removes the intent it returns, so this read sees only the logout
        // start.
        Router.route(activity, "pribetro:///logout")
        assertEquals(LogoutActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
    }

    @Test
    fun linkWithNoRouteFallsBackToTheDefaultRouter() {
        // "/web" is a character prefix of "/webpage", yet the test requires that no route match
        // this link.
        assertTrue(Router.route(activity, "pribetro:///webpage"))

        val started = shadowOf(activity).nextStartedActivity
        // No component means an implicit intent carrying the link itself, and route still returns
        // true for it.
        assertNull(started.component)
        assertEquals(Uri.parse("pribetro:///webpage"), started.data)
    }

    @Test
    fun popupLinkWithoutContentEndsWithAMessage() {
        Router.route(activity, "pribetro:///popup")
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(PopupActivity::class.java.name, intent.component?.className)

        val popup = Robolectric.buildActivity(PopupActivity::class.java, intent).setup().get()
        // With no content in the link, the popup finishes during setup and shows the generic error
        // toast.
        assertTrue(popup.isFinishing)
        assertEquals(popup.getString(R.string.error_something_went_wrong), ShadowToast.getTextOfLatestToast())
    }
}
