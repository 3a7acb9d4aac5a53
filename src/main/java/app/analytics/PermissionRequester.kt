/*
 * Checks Android runtime permissions for a fragment and reports the outcome through callbacks.
 * Permissions not yet granted are filtered, those needing a rationale are kept only if onRationale
 * approves, and the rest are requested through the fragment. runPermissionRequest launches this on
 * the main dispatcher.
 */
package app.analytics

import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import app.util.withMain
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class PermissionRequester constructor(
    private val fragment: Fragment,
    private val permissions: Array<String>,
    private val onGranted: () -> Unit,
    private val onRationale: suspend (String) -> Boolean,
    private val onDenied: () -> Unit,
    private val requestCode: Int
) {

    /**
     * The fragment must be attached, since activity!! throws otherwise. Once requestPermissions is
     * called, neither onGranted nor onDenied runs here, and the result goes to the fragment.
     */
    suspend fun request() {
        val denied = permissions
            .filter { permission ->
                ContextCompat.checkSelfPermission(fragment.activity!!, permission) == PackageManager.PERMISSION_DENIED
            }
        if (denied.isEmpty()) {
            withMain { onGranted() }
            return
        }
        // A permission that needs a rationale is only requested if onRationale agrees.
        val toRequest = denied
            .filter { permission ->
                if (ActivityCompat.shouldShowRequestPermissionRationale(fragment.activity!!, permission)) {
                    withMain { onRationale(permission) }
                } else {
                    true
                }
            }
        if (toRequest.isNotEmpty()) {
            fragment.requestPermissions(toRequest.toTypedArray(), requestCode)
        } else {
            // Reached only when every ungranted permission needed a rationale and onRationale
            // returned false for each.
            withMain { onDenied() }
        }
    }

}

/** Starts a PermissionRequester's request on the main thread. */
fun runPermissionRequest(
    fragment: Fragment,
    requestCode: Int,
    permissions: Array<String>,
    onGranted: () -> Unit,
    onDenied: () -> Unit,
    onRationale: suspend (String) -> Boolean
) {
    CoroutineScope(Dispatchers.Main).launch {
        PermissionRequester(fragment, permissions, onGranted, onRationale, onDenied, requestCode).request()
    }
}
