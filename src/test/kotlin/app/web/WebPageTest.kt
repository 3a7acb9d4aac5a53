package app.web

import android.app.Activity
import android.os.Looper
import android.view.View
import android.webkit.WebView
import app.router.Router
import app.start.AgainstStandInServer
import app.start.idleUntil
import com.daldario.pribetro.R
import com.daldario.pribetro.web.WebActivity
import com.daldario.pribetro.web.widiget.WebViewContainer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The in-app web page that the /web route opens, and its bridging links. */
@RunWith(RobolectricTestRunner::class)
class WebPageTest : AgainstStandInServer() {
    private fun openPrivacyPage(): WebActivity {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        WebActivity.openUrl(host, "https://portal.example/privacy")
        val intent = shadowOf(host).nextStartedActivity
        assertEquals(WebActivity::class.java.name, intent.component?.className)
        // The host only records the start request, so the screen is built from that intent here;
        // setup() takes it through create, start and resume.
        return Robolectric.buildActivity(WebActivity::class.java, intent).setup().get()
    }

    @Test
    fun webRouteLoadsThePageAndItsCloseEventClosesTheScreen() {
        val activity = openPrivacyPage()
        // The !! fails the test if the container holds no WebView after setup.
        val webView: WebView = activity.findViewById<WebViewContainer>(R.id.vWeb).webView!!
        assertEquals("${server.baseUrl}privacy", shadowOf(webView).lastLoadedUrl)

        // The page asks to be closed through its bridging link.
        shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, "pribetro-bridging:///event?name=close")
        // idleUntil waits for isFinishing instead of expecting the close to happen inside
        // shouldOverrideUrlLoading.
        idleUntil { activity.isFinishing }
        assertTrue(activity.isFinishing)
    }

    @Test
    fun anErrorAfterALoadedPageShowsTheErrorScreenAgain() {
        val container = openPrivacyPage().findViewById<WebViewContainer>(R.id.vWeb)
        val webView = container.webView!!
        val client = shadowOf(webView).webViewClient
        // -2 is WebViewClient.ERROR_HOST_LOOKUP.
        client.onReceivedError(webView, -2, "offline", "${server.baseUrl}privacy")
        // The retried page loads, and the error screen fades out.
        client.onPageFinished(webView, "${server.baseUrl}terms")
        // One second of main-looper time lets the fade-out end, so visibility reaches GONE.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(View.GONE, container.errorView!!.visibility)

        // A new error after a finished page must bring the error view back fully opaque, not left
        // at its faded alpha.
        client.onReceivedError(webView, -2, "offline", "${server.baseUrl}privacy")
        assertEquals(View.VISIBLE, container.errorView!!.visibility)
        assertEquals(1f, container.errorView!!.alpha)
    }
}
