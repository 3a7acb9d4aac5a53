/*
 * Checks what the app's start leaves behind, against the StandInServer. Koin must resolve the
 * repositories, the photo cache's processor and the save view model. The unique "campaign load"
 * work must be enqueued and must succeed. The launch event and a tracked analytics event must
 * reach the server, and request headers must carry the zone offset. Tests wait with idleUntil on
 * WorkManager states or on the server's recorded requests and events.
 */
package app.start

import androidx.work.WorkInfo
import androidx.work.WorkManager
import app.campaign.CampaignService
import app.campaign.CampaignServiceImpl
import app.crumb.tracker.CrumbTracker
import app.editor.FilterPhotoCache
import app.editor.load.TemplateSaveViewModel
import app.util.RequestHeaders
import com.daldario.pribetro.user.UserRepo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.TimeZone

/** The program's start (TestApp runs App as the host would) against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class AppStartTest : AgainstStandInServer() {
    /**
     * Returns the state of the first work under the unique name "campaign load", or null when none
     * was enqueued; get blocks on WorkManager's future.
     */
    private fun campaignWork(): WorkInfo.State? =
        WorkManager.getInstance(RuntimeEnvironment.getApplication())
            .getWorkInfosForUniqueWork("campaign load").get().firstOrNull()?.state

    @Test
    fun appStartLeavesKoinResolvingUserRepoAndWorkersEnqueued() {
        assertNotNull(GlobalContext.get().get<UserRepo>())
        // The test checks processor as well as the cache, so a cache resolved without its
        // processor fails.
        assertNotNull(GlobalContext.get().get<FilterPhotoCache>().processor)
        assertNotNull(GlobalContext.get().get<TemplateSaveViewModel>())
        assertNotNull(campaignWork())
    }

    @Test
    fun campaignWorkerStoresTheServersCampaigns() {
        idleUntil { campaignWork() == WorkInfo.State.SUCCEEDED }
        assertEquals(WorkInfo.State.SUCCEEDED, campaignWork())
        val service = GlobalContext.get().get<CampaignService>() as CampaignServiceImpl
        // Each !! fails the test if the worker stored no config or no splash campaigns.
        val payloads = service.campaignCache.config!!.splashCampaignData!!.map { it.payload }
        // The payload is built on the server's base URL, and the list must hold exactly the one
        // welcome page.
        assertEquals(listOf("${server.baseUrl}campaigns/welcome.html"), payloads)
    }

    @Test
    fun launchWorkerPostsTheLaunchEvent() {
        idleUntil { "POST /mood/events/launch" in server.requests }
        assertTrue(server.requests.toString(), "POST /mood/events/launch" in server.requests)
    }

    @Test
    fun analyticsEventReachesTheServer() {
        CrumbTracker.track("template_click", "id" to "101")
        idleUntil { server.events.any { it["eventName"]?.asString == "template_click" } }
        // single also fails if the event arrived more than once.
        val event = server.events.single { it["eventName"].asString == "template_click" }
        assertEquals("101", event["payload"].asJsonObject["id"].asString)
    }

    @Test
    fun requestHeadersCarryTheZonesOffsetNowAndNoTokenBeforeSignIn() {
        val zone = TimeZone.getDefault()
        // Singapore was at +07:30 in 1970 and is at +08:00 now.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Singapore"))
        // The default zone is global to the JVM, so finally restores it even when an assertion
        // fails.
        try {
            val headers = GlobalContext.get().get<RequestHeaders>().headers.toMap()
            // Android writes the offset as GMT+08:00, the JVM as +0800.
            assertEquals("+0800", headers["X-Butter-Time-Zone"]!!.filter { it.isDigit() || it == '+' })
            // This test never signs in, so no Authorization header is expected.
            assertFalse("Authorization" in headers)
        } finally {
            TimeZone.setDefault(zone)
        }
    }
}
