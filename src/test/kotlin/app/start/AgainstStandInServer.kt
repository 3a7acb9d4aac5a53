package app.start

import android.Manifest
import android.content.Intent
import android.os.Looper
import android.provider.MediaStore
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.picker.GalleryProvider
import app.network.ServerSetting
import com.daldario.pribetro.R
import com.daldario.pribetro.editor.EditorActivity
import com.daldario.pribetro.editor.view.TemplateEditor
import com.daldario.pribetro.template.TemplateRepo
import com.daldario.pribetro.user.UserRepo
import kotlinx.coroutines.channels.consumeEach
import kotlinx.coroutines.runBlocking
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import org.json.JSONArray
import org.json.JSONObject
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
        /**
         * One server for every test class: the app's analytics client keeps the first address it is
         * given for the whole process. Each class starts with no recorded requests or events.
         */
        val server: StandInServer by lazy { StandInServer() }

        @BeforeClass
        @JvmStatic
        fun startServer() {
            server.requests.clear()
            server.events.clear()
            System.setProperty(ServerSetting.PROPERTY, server.baseUrl)
            // Requests to other hosts (the object storage's) go through the stand-in server.
            System.setProperty("http.proxyHost", "127.0.0.1")
            System.setProperty("http.proxyPort", server.port.toString())
        }

        @AfterClass
        @JvmStatic
        fun clearSetting() {
            System.clearProperty(ServerSetting.PROPERTY)
            System.clearProperty("http.proxyHost")
            System.clearProperty("http.proxyPort")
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

/** What Google's sign-in screen hands back: an account with an email and an id token. */
fun googleSignInResult(email: String): Intent {
    val account = GoogleSignInAccount.zaa(JSONObject()
        .put("id", "1").put("tokenId", StandInServer.idToken(email)).put("email", email)
        .put("expirationTime", System.currentTimeMillis() / 1000 + 3600)
        .put("obfuscatedIdentifier", email).put("grantedScopes", JSONArray().put("email")).toString())
    return Intent().putExtra("googleSignInAccount", account)
}

/** Signs the user in at the server, as the app does with the account Google's sign-in returns. */
fun signIn(email: String) = runBlocking {
    GlobalContext.get().get<UserRepo>().loginWithGoogle(email, StandInServer.idToken(email))
}

/**
 * Opens official template [id] in the editor as tapping it in the list does, its resources
 * downloaded first; returns once the canvas shows its elements.
 */
fun openOfficialTemplate(id: Int): EditorActivity {
    val template = runBlocking {
        val repo = GlobalContext.get().get<TemplateRepo>()
        repo.fetchOfficialTemplates()
        repo.findTemplateById(id)!!.also { repo.downloadTemplate(this, it).consumeEach { } }
    }
    val intent = Intent(RuntimeEnvironment.getApplication(), EditorActivity::class.java).putExtra("template_id", id)
    val activity = Robolectric.buildActivity(EditorActivity::class.java, intent).setup().get()
    idleUntil { activity.findViewById<TemplateEditor>(R.id.vEditor).childCount == template.elements.size }
    return activity
}

/**
 * Opens the photo picker as the template list's create cell does, over a device gallery of three
 * photos that the user may read; returns once it lists them.
 */
fun openPicker(): EditorActivity {
    val app = RuntimeEnvironment.getApplication()
    Robolectric.setupContentProvider(GalleryProvider::class.java, MediaStore.AUTHORITY)
    shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
    val intent = Intent(app, EditorActivity::class.java).putExtra("picker", true)
    val activity = Robolectric.buildActivity(EditorActivity::class.java, intent).setup().get()
    idleUntil { (activity.findViewById<RecyclerView>(R.id.vAlbumImageList)?.childCount ?: 0) == 3 }
    return activity
}

/**
 * Opens a new template from one photo picked in the device's gallery, as the create cell does;
 * returns once the editor shows preset template 201 with its background and the photo.
 */
fun openNewTemplateWithPickedPhoto(): EditorActivity {
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    val activity = openPicker()
    activity.findViewById<RecyclerView>(R.id.vAlbumImageList).getChildAt(0).performClick()
    val import = activity.findViewById<TextView>(R.id.vImport)
    idleUntil { import.text == "Import (1/9)" }
    import.performClick()
    val editor = { activity.findViewById<TemplateEditor>(R.id.vEditor) }
    idleUntil { editor()?.background != null && editor().childCount == 1 }
    return activity
}
