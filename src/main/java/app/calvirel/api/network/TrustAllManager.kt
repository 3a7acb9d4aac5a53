/*
 * X509 trust manager installed by ServiceFactory's client in debug mode; its checks return without
 * inspecting the chain.
 */
package app.calvirel.api.network

import android.annotation.SuppressLint
import java.security.cert.CertificateException
import java.security.cert.X509Certificate
import javax.net.ssl.X509TrustManager

/** Accepts every certificate chain without checking it. */
class TrustAllManager : X509TrustManager {
    /**
     * Returning normally signals acceptance of the client chain, since no CertificateException is
     * ever thrown.
     */
    @SuppressLint("TrustAllX509TrustManager")
    @Throws(CertificateException::class)
    override fun checkClientTrusted(chain: Array<out X509Certificate>, authType: String) {
    }

    @SuppressLint("TrustAllX509TrustManager")
    @Throws(CertificateException::class)
    override fun checkServerTrusted(chain: Array<out X509Certificate>, authType: String) {
    }

    /**
     * An empty array reports that no issuer certificates are listed as accepted.
     */
    override fun getAcceptedIssuers(): Array<X509Certificate> {
        return arrayOf()
    }

}
