package app.auth.signin

import android.net.NetworkRequest
import android.os.Bundle
import android.view.View

import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout

import app.account.ViewIds

import b.d.a.f_2

import com.androidadvance.topsnackbar.TSnackbar
import com.crashlytics.android.answers.Answers

import k.b.k.h
import k.b.k.p_2
import k.v.s

open class HomeActivity2 : h() {

    private var noNetworkSnackbar: TSnackbar? = null

    // 懒加载网络状态回调
    private val networkCallbackLazy = lazy {
        // Lazy, so onDestroy unregisters the same instance that onCreate registered.
        NetworkStateCallback(
                this)
    }

    private object HomeLaunchTracker : () -> Unit {
        override fun invoke() {
            Answers.getInstance().logCustom(s.a("launch"))
        }
    }

    override fun onBackPressed() {
        //将应用退到后台，而不是关闭主页
        moveTaskToBack(true)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(com.daldario.pribetro.R.layout.activity_home)

        // 加载引导页的loading图
        b.e.a.c.c(this).a(this)
                .a(com.daldario.pribetro.R.mipmap.pribetro_loading)
                .a(findViewById<AppCompatImageView>(ViewIds.vHomeLoading))

        //注册网络状态回调
        val connectivityManager = s.a(
                this)
        // An empty NetworkRequest matches any network. If the manager is null, nothing is
        // registered and the lazy value is not created here.
        connectivityManager?.registerNetworkCallback(NetworkRequest.Builder().build(),
                networkCallbackLazy.value)

        // 主动判断当前是否存在网络
        val hasNetwork = s.a(
                this)?.activeNetworkInfo?.isConnected ?: false
        // The callback reports only changes, so the starting tip state is set from
        // activeNetworkInfo. A null manager or null info counts as no network.
        if (hasNetwork) {
            dismissNoNetworkTip()
        } else {
            showNoNetworkTip()
        }

        // 记录启动事件
        s.a(HomeLaunchTracker)

        hideLoadingViews()
    }

    override fun onDestroy() {
        val connectivityManager = s.a(
                this)
        // If the manager is null, the argument is not evaluated and nothing is unregistered.
        connectivityManager?.unregisterNetworkCallback(networkCallbackLazy.value)
        super.onDestroy()
    }

    /**
     * Does nothing when no tip is shown. Nulling the field lets showNoNetworkTip build a fresh
     * one.
     */
    fun dismissNoNetworkTip() {
        noNetworkSnackbar?.b()
        noNetworkSnackbar = null
    }

    fun openMainNavigation() {
        s.a(
                findViewById<View>(ViewIds.vBackground),
                findViewById(ViewIds.vHomeLoading),
                findViewById(ViewIds.vInitializing)
        )

        // 给vNavHost设置导航图
        p_2.a(this,
                com.daldario.pribetro.R.id.vNavHost
        ).b((com.daldario.pribetro.R.navigation.app_graph),
                null)
    }

    fun hideLoadingViews() {
        s.c(
                findViewById<View>(ViewIds.vBackground),
                findViewById(ViewIds.vHomeLoading),
                findViewById(ViewIds.vInitializing)
        )
    }

    fun showNoNetworkTip() {
        // Only one tip exists at a time. Calls made while it is shown do nothing.
        if (noNetworkSnackbar == null) {
            noNetworkSnackbar = com.androidadvance.topsnackbar.TSnackbar.a(
                    findViewById<ConstraintLayout>(
                            ViewIds.vHomeContainer),
                    com.daldario.pribetro.R.string.tips_show_no_network,
                    // 一直显示
                    -2)
            noNetworkSnackbar?.let {
                f_2.b()
                        .a(it.d_3, it.f)
            }
        }
    }
}
