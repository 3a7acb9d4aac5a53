/*
 * Sets up app-wide services once, and only in the process named after the package. It first starts
 * crash reporting, then the Koin container, then logging, global state, rendering plugins,
 * background work, the tracker and splash settings. Koin has to be running before any getKoin()
 * lookup, so those lookups come after startKoin. The memory callbacks only log, and low memory
 * also requests a garbage collection.
 */
package app.account

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.os.Process
import android.webkit.WebView
import app.cache.AppState
import app.cache.resource.cacheModule
import app.campaign.CampaignModule
import app.crumb.tracker.CrumbTracker
import app.debug.DebugInfo
import app.filter.shader.Md5Digest
import app.logging.StackTraceTree
import app.network.CloudflareConfig
import app.network.ModuleInitializer
import app.network.ServerSetting
import app.privilege.PrivilegeModule
import app.privilege.PrivilegeRepository
import app.render.PluginRegistry
import app.render.scene.TextureSceneLoader
import app.splash.SplashConfig
import app.template.templateModule
import app.user.repo.UserModule
import com.daldario.pribetro.user.UserRepo
import com.daldario.pribetro.work.AppCoolLaunchWork
import com.daldario.pribetro.work.CampaignWork
import com.crashlytics.android.Crashlytics
import com.crashlytics.android.answers.Answers
import com.crashlytics.android.core.CrashlyticsCore
import io.fabric.sdk.android.Fabric
import kotlinx.coroutines.runBlocking
import org.koin.android.ext.android.getKoin
import org.koin.android.ext.koin.androidContext
import org.koin.android.ext.koin.androidLogger
import org.koin.core.context.startKoin
import org.koin.core.logger.Level
import org.koin.dsl.module
import timber.log.Timber

open class MainApplication : Application() {

  // True only when running in the process named after the package.
  val mainProcess: Boolean by lazy {
    val manager = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
    val runningAppProcesses = manager.runningAppProcesses
    val mainProcess = runningAppProcesses.firstOrNull { it.pid == Process.myPid() }
    mainProcess?.processName == packageName
  }

  override fun onCreate() {
    super.onCreate()

    // Any other process of the app returns here, so Koin is never started there and none of the
    // later setup happens in it.
    if (!mainProcess) return

    // Crash reporting comes first, so it is already active for the later startup steps.
    Fabric.with(
      this,
      Answers(),
      Crashlytics.Builder()
        .core(
          CrashlyticsCore.Builder()
            .disabled(false)
            .build()
        )
        .build()
    )

    // The modules are registered in the listed order, and the container must exist before the
    // getKoin() calls further down.
    startKoin {
      androidContext(this@MainApplication)
      // Koin 2.2.3 times the module loading at INFO with a kotlin.time class that today's Kotlin
      // library has changed, which fails at run time: only errors are logged.
      androidLogger(Level.ERROR)
      modules(
        listOf(
          module(moduleDeclaration = ModuleDeclarations.main),
          cacheModule,
          // The provider name is fixed for this build.
          module(moduleDeclaration = ModuleInitializer(if ("cloudflare" == "cloudflare") CloudflareConfig() else null)),
          PrivilegeModule.module,
          UserModule.module,
          templateModule,
          CampaignModule.module,
          module(moduleDeclaration = ModuleDeclarations.viewModels)
        )
      )
    }

    // Without a planted tree, Timber discards its calls, so the Timber.d logging below produces
    // output only in debug runs.
    if (DebugInfo.debug) {
      Timber.plant(StackTraceTree())
    }

    AppState.enabled = DebugInfo.debug
    AppState.application = this
    AppState.counter = 251
    // newInstance() uses reflection: TextureSceneLoader needs an accessible no-argument
    // constructor, or this throws and startup stops.
    PluginRegistry.addPlugin(TextureSceneLoader::class.java.newInstance())

    Md5Digest.register()

    // Creates the user repository before startup continues.
    runBlocking {
      getKoin().get<UserRepo>()
    }

    // The work is enqueued only after Koin and the UserRepo lookup have completed.
    AppCoolLaunchWork.enqueue()
    CampaignWork.enqueue()

    // Both repositories come from the container started above; the tracker reaches them only
    // through the provider wrappers passed to it.
    val userRepo: UserRepo = getKoin().get()
    val privilegeRepo: PrivilegeRepository = getKoin().get()
    CrumbTracker.init(
      this,
      ServerSetting.url("https://api.service.example/"),
      DebugInfo.debug,
      MembershipProvider(privilegeRepo),
      UserTokenProvider(userRepo),
      UserAgentProvider(this),
      null
    )

    // Remote debugging of WebView content is turned on only when DebugInfo.debug is true.
    WebView.setWebContentsDebuggingEnabled(DebugInfo.debug)

    SplashConfig.timeoutMillis = 300000
    SplashConfig.setSkipCallback(StartupListener())
  }

  override fun onLowMemory() {
    super.onLowMemory()
    // System.gc() is only a request, and the runtime may ignore it.
    System.gc()
    Timber.d("on low memory")
  }

  override fun onTrimMemory(level: Int) {
    super.onTrimMemory(level)
    // Only the trim level is logged; nothing is released here.
    Timber.d("on trim memory $level")
  }

  /**
   * The body is empty, so this compiles only if SplashCallback leaves no members unimplemented,
   * and whatever defaults it has are used.
   */
  class StartupListener : SplashConfig.SplashCallback {

  }
}
