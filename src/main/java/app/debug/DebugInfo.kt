/*
 * Decides once whether debug mode is on by comparing this app's signature with that of a package
 * named by an encoded constant. buildPackageName Base64-decodes the constant, reverses it and logs
 * it, and DebugCheck passes that name to PackageManager.checkSignatures.
 */
package app.debug

import timber.log.Timber
import android.content.Context
import android.content.pm.PackageManager
import android.util.Base64
import app.global.globalContext

object DebugInfo {

    private const val PACKAGE_NAME = "eWVrLnJldHR1YnliLm1vYw=="

    /**
     * Computed on first read and then cached. Any result other than SIGNATURE_MATCH, including a
     * package that is not found, gives false.
     */
    val debug by lazy(DebugCheck)
    private val context by lazy(ContextLookup)

    private object DebugCheck : () -> Boolean {
        override fun invoke(): Boolean =
            (context.packageManager.checkSignatures(
                buildPackageName(), context.packageName
            ) == PackageManager.SIGNATURE_MATCH)
                .apply { Timber.v("debug = $this") }
    }

    private object ContextLookup : () -> Context {
        override fun invoke(): Context =
            globalContext
    }

    // Decodes PACKAGE_NAME and reverses its characters.
    fun buildPackageName(): String {
        return Base64
            .decode(PACKAGE_NAME, Base64.DEFAULT)
            .run {
                String(this)
            }
            .run {
                toList().run {
                    if (size <= 1) this
                    else reversed()
                }
            }
            .fold(
                StringBuilder(), StringBuilder::append
            )
            .run {
                toString().apply { Timber.v(this) }
            }
    }

}
