/*
 * Points the app at a StandInServer that is closed before use, then builds SplashActivity and
 * waits for it to start a screen. That screen must be Home while the campaign work has not
 * succeeded. The class does not extend AgainstStandInServer, so the shared server's setting plays
 * no part here.
 */
package app.start

import androidx.work.WorkInfo
import androidx.work.WorkManager
import app.network.ServerSetting
import com.daldario.pribetro.home.HomeActivity
import com.daldario.pribetro.splash.SplashActivity
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.server.StandInServer

/** With the server gone the campaign work never succeeds, and the splash's 2 s fallback still opens Home. */
@RunWith(RobolectricTestRunner::class)
class SplashFallbackTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun pointAtAClosedServer() {
            // close runs inside apply before baseUrl is read, so the address names a server that
            // is already closed.
            System.setProperty(ServerSetting.PROPERTY, StandInServer().apply { close() }.baseUrl)
        }

        @AfterClass
        @JvmStatic
        fun clear() {
            System.clearProperty(ServerSetting.PROPERTY)
        }
    }

    @Test
    fun splashFallsBackAfterTwoSecondsWhenTheCampaignWorkNeverSucceeds() {
        val activity = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        val work = WorkManager.getInstance(activity).getWorkInfosForUniqueWork("campaign load")
        idleUntil { shadowOf(activity).peekNextStartedActivity() != null }
        // first() fails the test if no "campaign load" work was enqueued at all.
        assertNotEquals(WorkInfo.State.SUCCEEDED, work.get().first().state)
        assertEquals(HomeActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }
}
