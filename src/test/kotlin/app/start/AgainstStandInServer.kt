package app.start

import android.os.Looper
import app.network.ServerSetting
import org.junit.AfterClass
import org.junit.BeforeClass
import org.robolectric.Shadows.shadowOf
import stubs.server.StandInServer

/**
 * A test class whose app runs against the stand-in server: the server starts, and the app is
 * pointed at it, before Robolectric builds the app.
 */
abstract class AgainstStandInServer {
    companion object {
        lateinit var server: StandInServer

        @BeforeClass
        @JvmStatic
        fun startServer() {
            server = StandInServer()
            System.setProperty(ServerSetting.PROPERTY, server.baseUrl)
        }

        @AfterClass
        @JvmStatic
        fun stopServer() {
            System.clearProperty(ServerSetting.PROPERTY)
            server.close()
        }
    }
}

/** Runs the main looper while the workers and background calls finish. */
fun idleUntil(condition: () -> Boolean) {
    repeat(50) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        Thread.sleep(100)
    }
}
