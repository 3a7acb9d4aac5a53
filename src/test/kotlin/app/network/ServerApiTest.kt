package app.network

import android.app.Application
import app.account.ModuleDeclarations
import app.cache.AppState
import app.cache.resource.cacheModule
import app.campaign.CampaignModule
import app.privilege.PrivilegeModule
import app.template.templateModule
import app.user.repo.UserModule
import app.user.repo.UserRepositoryImpl
import app.util.userMessage
import com.daldario.pribetro.template.TemplateApi
import com.daldario.pribetro.user.UserRepo
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.GlobalContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import retrofit2.HttpException
import retrofit2.Retrofit
import stubs.server.StandInServer

/** The app's Retrofit interfaces, as RetrofitFactory builds them, against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ServerApiTest {
    private lateinit var server: StandInServer

    @Before
    fun start() {
        server = StandInServer()
        System.setProperty(ServerSetting.PROPERTY, server.baseUrl)
        val app = RuntimeEnvironment.getApplication()
        AppState.application = app
        // The app of an earlier test class may have left its Koin running.
        stopKoin()
        startKoin {
            androidContext(app)
            modules(listOf(module(moduleDeclaration = ModuleDeclarations.main), cacheModule,
                module(moduleDeclaration = ModuleInitializer(CloudflareConfig())), PrivilegeModule.module,
                UserModule.module, templateModule, CampaignModule.module))
        }
    }

    @After
    fun stop() {
        stopKoin()
        System.clearProperty(ServerSetting.PROPERTY)
        server.close()
    }

    @Test
    fun signedInUserListsCreatesAndDeletesTemplates() = runBlocking {
        val koin = GlobalContext.get()
        val userRepo = koin.get<UserRepo>() as UserRepositoryImpl
        userRepo.loginWithGoogle("ada@example.com", StandInServer.idToken("ada@example.com"))
        assertEquals(server.user("ada@example.com")!!.uid, userRepo.userCache.userInfo!!.uid)

        val api = koin.get<Retrofit>().create(TemplateApi::class.java)
        assertEquals(listOf(101, 102), api.getOfficialTemplates().data.map { it.id })

        val created = api.createTemplate(api.getPresetTemplates().first().copy(coverUrl = "${server.baseUrl}files/cover.png"))
        assertEquals(listOf(created.id), api.getUserTemplates(null).data.map { it.id })

        api.deleteUserTemplate(created.id)
        assertTrue(api.getUserTemplates(null).data.isEmpty())
    }

    @Test
    fun badRedemptionCodeGetsTheServersMessage() = runBlocking {
        val userRepo = GlobalContext.get().get<UserRepo>() as UserRepositoryImpl
        userRepo.loginWithGoogle("bob@example.com", StandInServer.idToken("bob@example.com"))
        try {
            userRepo.api.redemption("NOT-A-CODE")
            fail("a bad code is refused")
        } catch (e: HttpException) {
            assertEquals("This redemption code is not valid", e.userMessage())
        }
    }
}
