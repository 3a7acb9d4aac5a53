/*
 * Hosts the home screen: onCreate shows a loading image and loading views, registers a
 * NetworkStateCallback and logs a launch event, and openMainNavigation later puts the navigation
 * graph into vNavHost in place of those views. The no-network tip is a single top snackbar held in
 * noNetworkSnackbar. Both this activity and the callback call showNoNetworkTip and
 * dismissNoNetworkTip, which keep at most one snackbar and drop the reference when it is
 * dismissed. The callback is registered in onCreate and unregistered in onDestroy.
 */
package app.auth.signin

import android.net.NetworkRequest
import android.os.Bundle
import android.view.View

import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout

import app.account.ViewIds


import com.androidadvance.topsnackbar.TSnackbar
import com.crashlytics.android.answers.Answers

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import android.net.ConnectivityManager
import androidx.navigation.Navigation
import com.bumptech.glide.Glide
import com.daldario.pribetro.util.gone
import com.daldario.pribetro.util.showViews
import util.tracking.customEvent
import util.tracking.runTracking

open class BaseHomeActivity : AppCompatActivity() {

    private var noNetworkSnackbar: TSnackbar? = null

    // 懒加载网络状态回调
    private val networkCallbackLazy = lazy {
        // Lazy, so onCreate and onDestroy use the same instance; unregistering needs the same
        // object that was registered.
        NetworkStateCallback(
                this)
    }

    private object HomeLaunchTracker : () -> Unit {
        override fun invoke() {
            Answers.getInstance().logCustom(customEvent("launch"))
        }
    }

    /**
     * The activity is not finished here, so pressing back does not run onDestroy or unregister the
     * callback.
     */
    override fun onBackPressed() {
        //将应用退到后台，而不是关闭主页
        moveTaskToBack(true)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must come first, because the views found below and the snackbar's container come from
        // this layout.
        setContentView(com.daldario.pribetro.R.layout.activity_home)

        // 加载引导页的loading图
        Glide.with(this)
                .load(com.daldario.pribetro.R.mipmap.pribetro_loading)
                .into(findViewById<AppCompatImageView>(ViewIds.vHomeLoading))

        //注册网络状态回调
        val connectivityManager = ContextCompat.getSystemService(
                this, ConnectivityManager::class.java)
        connectivityManager?.registerNetworkCallback(NetworkRequest.Builder().build(),
                networkCallbackLazy.value)

        // 主动判断当前是否存在网络
        val hasNetwork = ContextCompat.getSystemService(
                this, ConnectivityManager::class.java)?.activeNetworkInfo?.isConnected ?: false
        // registerNetworkCallback reports networks that appear but never calls onUnavailable, so
        // without this check a device that starts offline would show no tip. A missing service or
        // a null active network counts as offline.
        if (hasNetwork) {
            dismissNoNetworkTip()
        } else {
            showNoNetworkTip()
        }

        // 记录启动事件
        runTracking(HomeLaunchTracker)

        showLoadingViews()
    }

    override fun onDestroy() {
        val connectivityManager = ContextCompat.getSystemService(
                this, ConnectivityManager::class.java)
        connectivityManager?.unregisterNetworkCallback(networkCallbackLazy.value)
        super.onDestroy()
    }

    fun dismissNoNetworkTip() {
        noNetworkSnackbar?.dismiss()
        noNetworkSnackbar = null
    }

    fun openMainNavigation() {
        // Passes gone the same three views that showLoadingViews passes to showViews, then sets
        // the graph without start arguments.
        gone(
                findViewById<View>(ViewIds.vBackground),
                findViewById(ViewIds.vHomeLoading),
                findViewById(ViewIds.vInitializing)
        )

        // 给vNavHost设置导航图
        Navigation.findNavController(this,
                com.daldario.pribetro.R.id.vNavHost
        ).setGraph((com.daldario.pribetro.R.navigation.app_graph),
                null)
    }

    fun showLoadingViews() {
        showViews(
                findViewById<View>(ViewIds.vBackground),
                findViewById(ViewIds.vHomeLoading),
                findViewById(ViewIds.vInitializing)
        )
    }

    fun showNoNetworkTip() {
        if (noNetworkSnackbar == null) {
            // LENGTH_INDEFINITE keeps the snackbar on screen until dismissNoNetworkTip dismisses
            // it and clears the field.
            noNetworkSnackbar = com.androidadvance.topsnackbar.TSnackbar.make(
                    findViewById<ConstraintLayout>(
                            ViewIds.vHomeContainer),
                    com.daldario.pribetro.R.string.tips_show_no_network,
                    // 一直显示
                    com.androidadvance.topsnackbar.TSnackbar.LENGTH_INDEFINITE)
            noNetworkSnackbar?.let {
                it.show()
            }
        }
    }
}
