/*
 * Supplies the default WebView user agent, read once at construction.
 */
package app.account

import android.webkit.WebView
import app.crumb.spi.CrumbListener

class UserAgentProvider(app: MainApplication) : CrumbListener {
    override val userAgent: String = WebView(app).settings.userAgentString
}
