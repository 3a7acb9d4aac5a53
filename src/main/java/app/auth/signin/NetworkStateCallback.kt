package app.auth.signin

import android.net.ConnectivityManager
import android.net.LinkProperties
import android.net.Network
import android.net.NetworkCapabilities

import timber.log.Timber

/**
 * onUnavailable and onLost show the owner's no-network tip, onAvailable dismisses it; the other
 * callbacks leave the tip as it is. The connectivity service calls these on its own thread, so the
 * tip is changed on the owner's UI thread.
 */
class NetworkStateCallback(private val owner: BaseHomeActivity) : ConnectivityManager.NetworkCallback() {
    override fun onUnavailable() {
        Timber.d("network callback - onUnavailable")
        // showNoNetworkTip builds at most one tip, so repeated calls do not stack.
        owner.runOnUiThread { owner.showNoNetworkTip() }
    }

    override fun onLinkPropertiesChanged(network: Network?, linkProperties: LinkProperties?) {
        Timber.d("network callback - onLinkPropertiesChanged")
    }

    override fun onAvailable(network: Network?) {
        Timber.d("network callback - onAvailable")
        owner.runOnUiThread { owner.dismissNoNetworkTip() }
    }

    override fun onLosing(network: Network?, maxMsToLive: Int) {
        Timber.d("network callback - onLosing")
    }

    override fun onCapabilitiesChanged(network: Network?, networkCapabilities: NetworkCapabilities?) {
        Timber.d("network callback - onCapabilitiesChanged")
    }

    override fun onLost(network: Network?) {
        Timber.d("network callback - onLost")
        owner.runOnUiThread { owner.showNoNetworkTip() }
    }

}
