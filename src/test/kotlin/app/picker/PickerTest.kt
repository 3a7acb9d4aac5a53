/*
 * A fake gallery provider plus Robolectric tests of the photo picker. GalleryProvider answers
 * every query with three rows, photos 3, 2 and 1, each backed by a small PNG in the cache dir. The
 * first two rows are in "Camera" and the last in "Screenshots". The tests pick photos to build a
 * new template, filter the list by folder, and replace one photo of template 101 through the
 * editor's popup. They check the Import counter, the limit toast and the files the photo manager
 * ends up holding.
 */
package app.picker

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.editor.item.PhotoView
import app.start.AgainstStandInServer
import app.start.idleUntil
import app.start.signIn
import app.start.openOfficialTemplate
import app.start.openPicker
import com.daldario.pribetro.R
import com.daldario.pribetro.editor.EditorActivity
import com.daldario.pribetro.editor.main.MainEditorFragment
import com.daldario.pribetro.editor.view.TemplateEditor
import com.daldario.pribetro.picker.PickerFragment
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import java.io.File

/** The device's gallery, as Android's media provider lists it: three photos in two folders. */
class GalleryProvider : ContentProvider() {
    override fun onCreate() = true
    /**
     * Uri, selection, arguments and sort are ignored. The caller's projection must have five
     * columns in this order, or MatrixCursor.addRow throws.
     */
    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sort: String?): Cursor =
        MatrixCursor(projection).apply {
            // The row order 3, 2, 1 fixes the list order the tests click by index.
            listOf("Camera" to 3, "Camera" to 2, "Screenshots" to 1).forEach { (folder, id) ->
                val file = File(context!!.cacheDir, "photo$id.png")
                file.outputStream().use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
                // The bucket id is the folder name's hash, so both Camera rows share one bucket.
                addRow(arrayOf(id, file.path, folder, folder.hashCode().toString(), id * 1000L))
            }
        }
    /**
     * The remaining operations write nothing and report no rows changed.
     */
    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0
}

/** Picking photos for a new template, from the template list's create cell. */
@RunWith(RobolectricTestRunner::class)
class PickerTest : AgainstStandInServer() {
    /**
     * Reassigned when a test leaves the picker for the editor.
     */
    private lateinit var activity: EditorActivity

    @Before
    fun signInAndOpenPicker() {
        val email = "picker@example.com"
        signIn(email)
        activity = openPicker()
    }

    private fun current() = activity.supportFragmentManager.findFragmentById(R.id.vNavHost)!!
        .childFragmentManager.fragments.single()

    private fun images() = activity.findViewById<RecyclerView>(R.id.vAlbumImageList)

    @Test
    fun pickedPhotosBecomeANewTemplateWithThatManyPhotos() {
        assertEquals(PickerFragment::class.java, current().javaClass)
        // Index 0 and index 2 are photos 3 and 1. The counter's limit of 9 applies to a new
        // template.
        images().getChildAt(0).performClick()
        idleUntil { activity.findViewById<TextView>(R.id.vImport).text == "Import (1/9)" }
        images().getChildAt(2).performClick()
        idleUntil { activity.findViewById<TextView>(R.id.vImport).text == "Import (2/9)" }
        activity.findViewById<View>(R.id.vImport).performClick()
        // The preset template with two photos is downloaded, then the editor shows it.
        idleUntil { current() is MainEditorFragment && activity.findViewById<TemplateEditor>(R.id.vEditor).childCount == 2 }
        val editor = activity.findViewById<TemplateEditor>(R.id.vEditor)
        assertEquals(202, editor.template!!.id)
        val photos = (current() as MainEditorFragment).templatePhotoManager
        // Sorting then reversing makes the check independent of which element holds which photo.
        // The result is ["photo3.png", "photo1.png"].
        assertEquals(listOf("photo3.png", "photo1.png"),
            (0 until 2).map { photos.getPhoto((editor.getChildAt(it) as PhotoView).controller.id)!!.path.substringAfterLast('/') }.sorted().reversed())
    }

    @Test
    fun aFolderShowsOnlyItsPhotos() {
        // Tapping the current folder name opens the folder list: "All" plus one entry per folder.
        activity.findViewById<View>(R.id.vSelectedFolderName).performClick()
        val folders = activity.findViewById<RecyclerView>(R.id.vFolderList)
        idleUntil { folders.childCount == 3 }
        assertEquals(listOf("All", "Camera", "Screenshots"), (0 until 3).map { folders.getChildAt(it).findViewById<TextView>(R.id.vSelectedFolderName).text.toString() })
        // The third entry is Screenshots, which holds only photo 1.
        folders.getChildAt(2).performClick()
        idleUntil { images().childCount == 1 }
        assertEquals(1, images().childCount)
        assertEquals("Screenshots", activity.findViewById<TextView>(R.id.vSelectedFolderName).text)
    }

    @Test
    fun replacingAPhotoPicksOneAndPutsItInThatElement() {
        // Replacing starts from the editor, so the picker activity from setup is closed.
        activity.finish()
        activity = openOfficialTemplate(101)
        val editor = activity.findViewById<TemplateEditor>(R.id.vEditor)
        val photo = editor.getChildAt(0) as PhotoView
        val main = current() as MainEditorFragment
        // Points the photo popup at the first element so that Replace acts on it.
        main.photoElementPopupWindowBinder.elementId = photo.controller.id
        main.photoElementPopupWindowBinder.view.findViewById<View>(R.id.vReplace).performClick()
        idleUntil { current() is PickerFragment && images().childCount == 3 }
        // Replacing allows a single photo, so the counter's limit is 1.
        assertEquals("Import (0/1)", activity.findViewById<TextView>(R.id.vImport).text)
        images().getChildAt(1).performClick()
        idleUntil { activity.findViewById<TextView>(R.id.vImport).text == "Import (1/1)" }
        // A second pick past the limit is refused with a toast, and the counter stays at 1/1.
        images().getChildAt(0).performClick()
        idleUntil { ShadowToast.getLatestToast() != null }
        assertEquals("You can pick at most 1 photos", ShadowToast.getLatestToast().view!!.findViewById<TextView>(R.id.toast_text).text)

        activity.findViewById<View>(R.id.vImport).performClick()
        idleUntil { current() is MainEditorFragment && main.templatePhotoManager.getPhoto(photo.controller.id) != null }
        // The photo at index 1 was photo 2, and it now backs the replaced element.
        assertEquals("photo2.png", main.templatePhotoManager.getPhoto(photo.controller.id)!!.path.substringAfterLast('/'))
    }
}
