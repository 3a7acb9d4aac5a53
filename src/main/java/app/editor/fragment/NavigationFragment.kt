package app.editor.fragment

import android.os.Bundle
import androidx.annotation.IdRes
import androidx.fragment.app.Fragment
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import com.crashlytics.android.Crashlytics
import support.crash.crashlytics
import timber.log.Timber

open class NavigationFragment : Fragment() {
    @IdRes
    open val navHostId = 0

    /**
     * Returns true only when navigateUp() reports true. Otherwise it defers to the activity's back press
     * and returns false. A skipped or failed navigation also gives false.
     */
    fun popBackStack(): Boolean {
        return withNavController {
            if (!it.navigateUp()) {
                activity?.onBackPressed()
                false
            } else {
                true
            }
        } ?: false
    }

    fun navigate(@IdRes resId: Int, args: Bundle?) {
        withNavController {
            it.navigate(resId, args)
        }
    }

    /**
     * Returns null when the guard below rejects the call or the block throws
     * IllegalArgumentException.
     */
    fun <T> withNavController(block: (controller: NavController) -> T): T? {
        // Only act while this fragment's destination is the current one
        if (navHostId != 0) {
            val controller = NavHostFragment.findNavController(this)
            if (controller.currentDestination?.id != navHostId) {
                return null
            }
        }
        return try {
            block(NavHostFragment.findNavController(this))
        } catch (e: IllegalArgumentException) {
            crashlytics { Crashlytics.logException(e) }
            Timber.e(e)
            null
        }
    }
}
