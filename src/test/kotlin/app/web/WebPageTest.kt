package app.web

import android.app.Activity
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

/** The in-app web page that the /web route opens, and its bridging links. */
@RunWith(RobolectricTestRunner::class)
class WebPageTest : AgainstStandInServer() {
    @Test
    fun webRouteLoadsThePageAndItsCloseEventClosesTheScreen() {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        WebActivity.openUrl(host, "https://portal.example/privacy")
        val intent = shadowOf(host).nextStartedActivity
        assertEquals(WebActivity::class.java.name, intent.component?.className)
        val activity = Robolectric.buildActivity(WebActivity::class.java, intent).setup().get()
        val webView: WebView = activity.findViewById<WebViewContainer>(R.id.vWeb).webView!!
        assertEquals("${server.baseUrl}privacy", shadowOf(webView).lastLoadedUrl)

        // The page asks to be closed through its bridging link.
        shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, "pribetro-bridging:///event?name=close")
        idleUntil { activity.isFinishing }
        assertTrue(activity.isFinishing)
    }
}
