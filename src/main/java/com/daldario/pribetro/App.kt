/*
 * Application startup that runs only in the main process. It starts the billing connection and
 * registers Koin factories for a Google sign-in manager and a settings host. It then sets up
 * Facebook SDK logging and Mobile Ads.
 */
package com.daldario.pribetro

import app.account.MainApplication
import app.account.GoogleSignInManagerFactory
import app.debug.DebugInfo
import app.settings.SettingsViewModelHost
import com.daldario.pribetro.billing.Billings
import com.facebook.FacebookSdk
import com.facebook.LoggingBehavior
import com.google.android.gms.ads.MobileAds
import org.koin.core.context.GlobalContext
import org.koin.dsl.module

open class App : MainApplication() {
    override fun onCreate() {
        super.onCreate()
        // Other processes of the app skip all of the setup below.
        if (!mainProcess) return

        Billings.startConnection()

        // GlobalContext.get() needs Koin to have been started before this point.
        GlobalContext.get().loadModules(
            listOf(
                module {
                    factory(definition = GoogleSignInManagerFactory)
                    factory { SettingsViewModelHost() }
                }
            )
        )

        FacebookSdk.setIsDebugEnabled(DebugInfo.debug)
        FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS)
        MobileAds.initialize(this)
    }
}
