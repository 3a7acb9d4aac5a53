/*
 * Starts ProOptionsActivity from a fragment, passing an optional source type and id as intent
 * extras; opening from settings uses the source type "setting".
 */
package app.pribetro.coupon

import android.content.Intent
import androidx.fragment.app.Fragment
import com.daldario.pribetro.pro.ProOptionsActivity
import app.router.FragmentLauncher
import app.router.route

object SettingNavigator {
    fun openFromSetting(fragment: Fragment) {
        openProOptions(fragment, "setting", null)
    }

    fun openProOptions(fragment: Fragment, sourceType: String?, sourceId: String?) {
        val intent = Intent(fragment.requireContext(), ProOptionsActivity::class.java)
        // Null values are left out, so the extra is absent rather than null.
        if (sourceType != null) {
            intent.putExtra("sourceType", sourceType)
        }
        if (sourceId != null) {
            intent.putExtra("sourceId", sourceId)
        }
        FragmentLauncher(fragment).route(intent)
    }
}
