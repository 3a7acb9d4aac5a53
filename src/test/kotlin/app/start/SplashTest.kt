/*
 * Runs SplashActivity against the StandInServer, whose campaign page is queued for signed-in
 * users. A new user goes straight to Home. A signed-in user first gets the campaign page, found
 * through the activity's private controller field, and then Home once the page's timeout passes.
 * checkUser is checked three times: before sign-in, after sign-in, and after a gift code grants
 * Pro and privileges are fetched again.
 */
package app.start

import android.os.Looper
import android.webkit.WebView
import app.privilege.PrivilegeRepositoryImpl
import app.sync.check.checkUser
import app.sync.check.web.WebPayloadView
import app.user.repo.UserRepositoryImpl
import app.privilege.PrivilegeRepository
import com.daldario.pribetro.home.HomeActivity
import com.daldario.pribetro.splash.SplashActivity
import com.daldario.pribetro.user.UserRepo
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

/** The launcher screen with the server's queued campaign, from the program's start. */
@RunWith(RobolectricTestRunner::class)
class SplashTest : AgainstStandInServer() {
    private fun homeOpened(activity: SplashActivity): Boolean {
        // peek leaves the intent in place, so the read on the next line still sees it.
        idleUntil { shadowOf(activity).peekNextStartedActivity() != null }
        // Any other started screen, or none within the wait, gives false.
        return shadowOf(activity).nextStartedActivity?.component?.className == HomeActivity::class.java.name
    }

    @Test
    fun splashWithNoCampaignShownOpensHome() {
        val activity = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        assertTrue(homeOpened(activity))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun signedInUserSeesTheQueuedCampaignThenHome() {
        signIn("grace@example.com")
        val activity = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        var page: WebView? = null
        idleUntil {
            // The field is private, so it is read by reflection on each poll until the web view
            // exists.
            val controller = SplashActivity::class.java.getDeclaredField("controller")
                .apply { isAccessible = true }.get(activity) as WebPayloadView?
            page = controller?.webView?.webView
            page != null
        }
        assertEquals("${server.baseUrl}campaigns/welcome.html", shadowOf(page).lastLoadedUrl)
        // The page never reports loaded here, so its 3 s timeout leads on to Home.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3))
        assertTrue(homeOpened(activity))
    }

    @Test
    fun checkUserAllowsOnlySignedInUsersWithoutPro() = runBlocking {
        assertFalse(checkUser())
        signIn("linus@example.com")
        assertTrue(checkUser())
        val repo = GlobalContext.get().get<UserRepo>() as UserRepositoryImpl
        // The gift code is redeemed straight through the repository's api, with no screen
        // involved.
        repo.api.redemption("PRIBETRO-GIFT")
        (GlobalContext.get().get<PrivilegeRepository>() as PrivilegeRepositoryImpl).fetchPrivileges()
        // Privileges were fetched again after the redemption, so checkUser now sees Pro and
        // returns false.
        assertFalse(checkUser())
    }
}
