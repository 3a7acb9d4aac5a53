package app.account

import android.webkit.WebView
import app.crumb.spi.CrumbListener

class UserAgentProvider(app: BaseApp) : CrumbListener {
    /**
     * Read once at construction; creating a WebView needs the main thread.
     */
    val userAgent: String = WebView(app).settings.userAgentString
}
