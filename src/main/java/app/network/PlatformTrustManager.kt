/*
 * X509TrustManager that forwards every check and the accepted issuers to the platform's default
 * trust manager, which is found on first use.
 */
package app.network

import android.annotation.SuppressLint
import java.security.KeyStore
import java.security.cert.X509Certificate
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

class PlatformTrustManager : X509TrustManager {
  private val platformTrustManager: X509TrustManager by lazy {
    val factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
    // A null KeyStore makes the factory use the system's default trust store.
    factory.init(null as KeyStore?)
    // first() throws if the factory offers no X509TrustManager.
    factory.trustManagers.filterIsInstance<X509TrustManager>().first()
  }

  @SuppressLint("TrustAllX509TrustManager")
  override fun checkClientTrusted(chain: Array<out X509Certificate>, authType: String) {
    platformTrustManager.checkClientTrusted(chain, authType)
  }

  @SuppressLint("TrustAllX509TrustManager")
  override fun checkServerTrusted(chain: Array<out X509Certificate>, authType: String) {
    platformTrustManager.checkServerTrusted(chain, authType)
  }

  override fun getAcceptedIssuers(): Array<X509Certificate> {
    return platformTrustManager.acceptedIssuers
  }
}
