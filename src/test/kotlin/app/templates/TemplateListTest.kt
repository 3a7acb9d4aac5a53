/*
 * Signs a fresh user in from Home by answering its sign-in request, then waits for the template
 * list. It checks the official tab, paging on the Mine tab, the taps that open the editor or the
 * Pro screen, and deletion by long press. templates reads the Template items from the list's
 * SmartRecyclerAdapter. cell scrolls a template into view and returns its item view. createMine
 * adds user templates through TemplateApi by copying the first official one. Each test's email
 * comes from its method name, so every test has its own user at the shared server.
 */
package app.templates

import android.Manifest
import android.app.Activity
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.start.AgainstStandInServer
import app.start.googleSignInResult
import app.start.idleUntil
import com.daldario.pribetro.R
import com.daldario.pribetro.editor.EditorActivity
import com.daldario.pribetro.home.HomeActivity
import com.daldario.pribetro.pro.ProOptionsActivity
import com.daldario.pribetro.template.TemplateApi
import com.daldario.pribetro.template.model.Template
import com.google.android.material.bottomsheet.BottomSheetDialog
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TestName
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.server.StandInServer

/** The template list that Home opens for a signed-in user, against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class TemplateListTest : AgainstStandInServer() {
    @get:Rule
    val test = TestName()
    /**
     * It is a getter, so it is read after JUnit has set the running method's name.
     */
    private val email get() = "${test.methodName}@example.com"
    private lateinit var home: HomeActivity

    @Before
    fun signInAndOpenHome() {
        // The permission is granted before Home is built, so it already holds when Home starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        // Home asks for sign-in at launch. The result goes straight back, and the requests are
        // cleared so later peeks see only the screens the tests open.
        val signIn = shadowOf(home).nextStartedActivityForResult
        shadowOf(home).receiveResult(signIn.intent, Activity.RESULT_OK, googleSignInResult(email))
        shadowOf(home).clearNextStartedActivities()
        idleUntil { templates().isNotEmpty() }
    }

    private fun list() = home.findViewById<RecyclerView>(R.id.vTemplateList)

    private fun templates(): List<Template> {
        val list = home.findViewById<RecyclerView>(R.id.vTemplateList) ?: return emptyList()
        // Walks up to itemCount and keeps only Template items, so other kinds of cell in the
        // adapter are left out; getOrNull covers an index past the items.
        return (0 until (list.adapter?.itemCount ?: 0)).mapNotNull {
            (list.adapter as smartadapter.SmartRecyclerAdapter).items.getOrNull(it) as? Template
        }
    }

    private fun cell(templateId: Int): View {
        // The id must be in the adapter: for an absent id indexOfFirst gives -1, the wait times
        // out, and the !! below fails.
        val position = (list().adapter as smartadapter.SmartRecyclerAdapter).items.indexOfFirst { (it as? Template)?.id == templateId }
        // Scrolling first makes RecyclerView bind a holder for the position, which
        // findViewHolderForAdapterPosition needs before it returns one.
        list().scrollToPosition(position)
        idleUntil { list().findViewHolderForAdapterPosition(position) != null }
        return list().findViewHolderForAdapterPosition(position)!!.itemView
    }

    private fun createMine(count: Int) = runBlocking {
        val api = GlobalContext.get().get<TemplateApi>()
        val official = templates().first()
        // Copies of the first official template with id 0 are created through the API rather than
        // the screen, so the Mine tab has to fetch them.
        repeat(count) { api.createTemplate(official.copy(id = 0, coverUrl = official.coverUrl)) }
    }

    private fun openMineTab() {
        home.findViewById<View>(R.id.vTabMine).performClick()
    }

    @Test
    fun officialTabThenMineTabWithMorePages() {
        // The server's official list is 101 then 102, with 102 locked for a user without Pro.
        assertEquals(listOf(101, 102), templates().map { it.id })
        assertEquals(View.VISIBLE, cell(102).findViewById<View>(R.id.vProLock).visibility)
        assertEquals(View.INVISIBLE, cell(101).findViewById<View>(R.id.vProLock).visibility)
        // Two more than a page: with a page of 20, the tab first shows 20, and the footer fetches
        // the last 2 for 22.
        createMine(StandInServer.PAGE_SIZE + 2)
        openMineTab()
        // The first page comes with the tab, the rest when the load-more footer shows.
        idleUntil { templates().size == StandInServer.PAGE_SIZE }
        // Scrolling to the last adapter item brings the load-more footer into view.
        list().scrollToPosition(list().adapter!!.itemCount - 1)
        idleUntil { templates().size == StandInServer.PAGE_SIZE + 2 }
        assertEquals(StandInServer.PAGE_SIZE + 2, templates().size)
        // No official template may appear in the Mine list.
        assertTrue(templates().none { it.id == 101 })
    }

    @Test
    fun tappingAFreeTemplateOpensTheEditorAndALockedOneThePro() {
        cell(101).performClick()
        idleUntil { shadowOf(home).peekNextStartedActivity() != null }
        val editor = shadowOf(home).nextStartedActivity
        assertEquals(EditorActivity::class.java.name, editor.component?.className)
        // A missing template_id reads as the default 0 and fails the match.
        assertEquals(101, editor.getIntExtra("template_id", 0))
        cell(102).performClick()
        idleUntil { shadowOf(home).peekNextStartedActivity() != null }
        val pro = shadowOf(home).nextStartedActivity
        assertEquals(ProOptionsActivity::class.java.name, pro.component?.className)
        // The Pro screen receives the locked template's id as a string under sourceId.
        assertEquals("102", pro.getStringExtra("sourceId"))
    }

    @Test
    fun longPressingMyTemplateDeletesItAfterConfirmation() {
        createMine(1)
        openMineTab()
        idleUntil { templates().size == 1 }
        val mine = templates().single()
        cell(mine.id).performLongClick()
        // Idling lets the bottom sheet opened by the long press exist before it is fetched.
        shadowOf(Looper.getMainLooper()).idle()
        val sheet = ShadowDialog.getLatestDialog() as BottomSheetDialog
        sheet.findViewById<View>(R.id.vOk)!!.performClick()
        // Waits for both the DELETE request with the template's id in its path and the list
        // emptying.
        idleUntil { "DELETE /mood/templates/${mine.id}" in server.requests && templates().isEmpty() }
        assertTrue(templates().isEmpty())
        // The server must also no longer hold the template for this user.
        assertTrue(server.user(email)!!.templates.isEmpty())
    }
}
