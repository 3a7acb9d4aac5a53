/*
 * A base settings screen that inflates one layout, observes a view model's user state and
 * refreshes it on every resume. Taps open the membership flow, the privacy page or the store page,
 * or copy the user id. Subclasses only supply showUserInfo, which draws each published User.
 */
package app.settings

import android.content.ActivityNotFoundException
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import app.editor.fragment.NavigationFragment
import app.pribetro.coupon.SettingNavigator
import app.util.ToastUtil
import com.daldario.pribetro.R
import com.daldario.pribetro.web.WebActivity
import app.router.FragmentLauncher
import app.router.route
import kotlinx.android.synthetic.main.fragment_settings.*
import org.koin.androidx.viewmodel.ext.android.viewModel

abstract class SettingsFragmentBase : NavigationFragment() {

    val vm: SettingsViewModel by viewModel()

    override val navHostId = R.id.settingsFragment

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_settings, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Each published User reaches showUserInfo, including both updates made by a single
        // refresh.
        vm.state.observe(this) { user ->
            showUserInfo(user)
        }
    }

    override fun onResume() {
        super.onResume()
        // Refreshing on every resume reloads the membership after the user returns from the
        // screens opened below.
        vm.refresh()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        vVersion.text = "1.3.4.251"
        vClose.setOnClickListener {
            popBackStack()
        }

        vUserEmail
            .setOnClickListener {
                SettingNavigator.openFromSetting(this)
            }

        vProExpiredAt
            .setOnClickListener {
                SettingNavigator.openFromSetting(this)
            }

        vBePro
            .setOnClickListener {
                SettingNavigator.openFromSetting(this)
            }

        vPrivacy
            .setOnClickListener {
                // context!! throws if the fragment is no longer attached when the tap arrives.
                WebActivity.openUrl(context!!, getString(R.string.privacy_url))
            }

        vScore
            .setOnClickListener {
                val webIntent = Intent(Intent.ACTION_VIEW)
                try {
                    webIntent.data =
                        Uri.parse("market://details?id=${context!!.packageName}")
                    FragmentLauncher(this).route(webIntent)
                } catch (e: ActivityNotFoundException) {
                    // No app can handle the store link; ignore.
                }
            }

        // Ten quick taps on the title show the user id and copy it to the clipboard.
        vFragmentTitle
            .setOnClickListener(object : View.OnClickListener {
                // Both counters live in this listener object, so the tap chain lasts only as long
                // as this view's listener.
                private var clickCount = 0
                private var clickTime = 0L

                override fun onClick(view: View?) {
                    val currentTimeMillis = System.currentTimeMillis()
                    // A tap less than 500 ms after the previous one adds one, and a slower tap
                    // resets the count to 0. The first tap of a chain counts 0, so the count
                    // reaches 10 on the eleventh tap; for example, taps at 0, 300, 600 … 3000 ms
                    // qualify.
                    if (currentTimeMillis - clickTime < 500) {
                        clickCount++
                    } else {
                        clickCount = 0
                    }
                    clickTime = currentTimeMillis
                    if (clickCount >= 10) {
                        // Resetting means another copy needs a fresh chain of quick taps.
                        clickCount = 0
                        // Nothing is shown or copied when the state, its userInfo or the uid is
                        // null.
                        vm.state.value?.userInfo?.uid?.let { uid ->
                            ToastUtil.show(uid)
                            val clipboardManager =
                                ContextCompat.getSystemService(context!!, ClipboardManager::class.java)
                            val clipData = ClipData.newPlainText("Label", uid)
                            // If the clipboard service is unavailable, the toast still appears but
                            // nothing is copied.
                            clipboardManager?.setPrimaryClip(clipData)
                        }

                    }
                }
            })
    }

    /**
     * Can run twice per refresh: once with the local membership and once with the fetched one.
     */
    abstract fun showUserInfo(user: SettingsViewModel.User)
}
