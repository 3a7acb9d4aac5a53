package app.editor

import android.content.Intent
import android.os.Environment
import android.view.View
import android.widget.TextView
import app.start.AgainstStandInServer
import app.start.idleUntil
import app.start.openNewTemplateWithPickedPhoto
import app.start.signIn
import app.template.ui.LanguageState
import com.daldario.pribetro.R
import com.daldario.pribetro.editor.view.TemplateEditor
import com.daldario.pribetro.editor.save.SaveFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import stubs.server.StandInServer
import java.io.File

/**
 * Saving a new template from a photo picked in the device's gallery (the create cell's picker),
 * from the editor's save button, then keeping it as mine.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SaveTest : AgainstStandInServer() {
    @Test
    fun saveRendersTheTemplateIntoPicturesAndYesUploadsItAsMine() {
        val email = "save@example.com"
        signIn(email)
        val app = RuntimeEnvironment.getApplication()
        val activity = openNewTemplateWithPickedPhoto()
        // The picked photo opens template 201, which the rest of the test saves.
        assertEquals(201, activity.findViewById<TemplateEditor>(R.id.vEditor).template!!.id)

        activity.findViewById<View>(R.id.vSave).performClick()
        val saved = app.getString(R.string.tips_save_template_success)
        // The progress view may not exist yet, hence the safe call while polling for the success
        // text.
        idleUntil { activity.findViewById<TextView>(R.id.vSaveProgressText)?.text == saved }
        val current = activity.supportFragmentManager.findFragmentById(R.id.vNavHost)!!.childFragmentManager.fragments.single()
        assertTrue(current is SaveFragment)
        assertEquals(saved, activity.findViewById<TextView>(R.id.vSaveProgressText).text)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.vYes).visibility)

        val pictures = File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_PICTURES + "/Pribetro")
        // single() fails unless the save wrote exactly one file into the folder.
        val image = pictures.listFiles()!!.single()
        assertTrue(image.name.endsWith(".jpg") && image.length() > 0)
        // last() throws if no scan broadcast was sent. The scan names the saved file so the
        // gallery indexes it.
        val scan = shadowOf(app).broadcastIntents.last { it.action == Intent.ACTION_MEDIA_SCANNER_SCAN_FILE }
        assertEquals(image.path, scan.data!!.path)

        // "Yes" keeps it as one of mine: the cover goes to the object storage, the template to
        // the server, and the editor closes onto the Mine tab.
        activity.findViewById<View>(R.id.vYes).performClick()
        idleUntil { activity.isFinishing }
        assertTrue(activity.isFinishing)
        val mine = server.user(email)!!.templates.single()
        assertTrue(mine["coverUrl"].asString.startsWith("http://${StandInServer.STORAGE_HOST}/"))
        assertEquals(1, mine["elements"].asJsonArray.size())
        // The shared LanguageState from Koin tells which tab the home screen shows after the
        // editor closes.
        assertEquals(LanguageState.Language.MINE, GlobalContext.get().get<LanguageState>().language)
    }
}
