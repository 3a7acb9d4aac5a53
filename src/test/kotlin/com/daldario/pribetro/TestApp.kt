package com.daldario.pribetro

import android.content.ContentProvider
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import androidx.startup.AppInitializer
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.constraints.trackers.Trackers
import org.koin.core.context.stopKoin
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

/**
 * The host's part that Robolectric leaves out: the device is online on a validated network, and,
 * as Android does before Application.onCreate, the content providers that the manifest declares
 * are installed (androidx.startup's, which starts WorkManager) in a fresh process; then the app
 * runs. Robolectric takes a class named Test + the application's name in its package as the
 * application of the tests.
 */
class TestApp : App() {
    override fun onCreate() {
        // Android names the process after the package when the manifest names none; Robolectric
        // leaves it unset once the manifest holds resource-valued meta-data.
        if (applicationInfo.processName == null) applicationInfo.processName = packageName
        val connectivity = getSystemService(ConnectivityManager::class.java)
        val capabilities = ShadowNetworkCapabilities.newInstance()
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, capabilities)

        // A fresh process holds no Koin, WorkManager, constraint trackers or record of started
        // initializers: drop those of the previous test's app.
        stopKoin()
        WorkManagerImpl::class.java.getDeclaredField("sDefaultInstance").apply { isAccessible = true }.set(null, null)
        WorkManagerImpl.setDelegate(null)
        Trackers::class.java.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
        AppInitializer::class.java.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)

        val providers = packageManager.getPackageInfo(packageName, PackageManager.GET_PROVIDERS).providers.orEmpty()
        for (info in providers) {
            val provider = Class.forName(info.name).getDeclaredConstructor().newInstance() as ContentProvider
            provider.attachInfo(this, packageManager.getProviderInfo(android.content.ComponentName(this, info.name), PackageManager.GET_META_DATA))
        }
        super.onCreate()
    }
}
