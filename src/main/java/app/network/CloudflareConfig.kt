package app.network

import okhttp3.Dns
import java.net.InetAddress

/**
 * The DNS that the app's HTTP client resolves hosts with; nothing else is set here, so it resolves
 * through the system.
 */
class CloudflareConfig : Dns {
    override fun lookup(hostname: String): List<InetAddress> = Dns.SYSTEM.lookup(hostname)
}
