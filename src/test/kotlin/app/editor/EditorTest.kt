/*
 * Robolectric tests that drive EditorActivity on official template 101, which holds a photo and
 * then a text, for a signed-in user without Pro. Each test starts from a fresh activity built in
 * openTemplate. The tests act only through touches and clicks, then read the result from two
 * places: the editor's child views and the MainEditorFragment's view model. current screen lookups
 * go through the nav host's child fragment manager on every call. This is because the shown
 * fragment changes as panels open and close.
 */
package app.editor

import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.editor.item.FontTextView
import app.editor.item.PhotoView
import app.start.AgainstStandInServer
import app.start.idleUntil
import app.start.signIn
import app.start.openOfficialTemplate
import com.daldario.pribetro.R
import com.daldario.pribetro.editor.EditorActivity
import com.daldario.pribetro.editor.main.MainEditorFragment
import com.daldario.pribetro.editor.view.TemplateEditor
import com.daldario.pribetro.pro.ProOptionsActivity
import com.google.android.material.bottomsheet.BottomSheetDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** The editor on official template 101 (a photo and a text), for a signed-in user without Pro. */
@RunWith(RobolectricTestRunner::class)
class EditorTest : AgainstStandInServer() {
    private lateinit var activity: EditorActivity
    private lateinit var editor: TemplateEditor

    /**
     * Runs before every test, so no test sees elements copied, moved or deleted by another.
     */
    @Before
    fun openTemplate() {
        signIn("editor@example.com")
        activity = openOfficialTemplate(101)
        editor = activity.findViewById(R.id.vEditor)
    }

    /**
     * single() throws unless the nav host holds exactly one child fragment, and the cast fails
     * unless that child is the main editor. Call it only while the main editor is showing.
     */
    private fun fragment() = activity.supportFragmentManager.findFragmentById(R.id.vNavHost)!!
        .childFragmentManager.fragments.single() as MainEditorFragment

    /**
     * Lists the children in drawing order, so index 0 is the bottom element. Other view types show
     * up by their class name, e.g. "StickerView".
     */
    private fun elementTypes() = (0 until editor.childCount).map { editor.getChildAt(it) }.map {
        when (it) {
            is PhotoView -> "photo"
            is FontTextView -> "text"
            else -> it.javaClass.simpleName
        }
    }

    /**
     * Every event of one gesture must share the same downTime so the editor treats them as a
     * single gesture. The event time is the current uptime, and the meta state is 0.
     */
    private fun touch(action: Int, x: Float, y: Float, downTime: Long) =
        editor.dispatchTouchEvent(MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0))

    /**
     * Assumes children sit at left/top 0 and are placed by translation, and ignores scale and
     * rotation. A 200x100 view translated to (50, 80) gives (150, 130).
     */
    private fun centerOf(view: View) = (view.translationX + view.width / 2f) to (view.translationY + view.height / 2f)

    @Test
    fun longPressPopupCopiesAndReordersAndADragDeletes() {
        assertEquals(listOf("photo", "text"), elementTypes())
        // Child 1 is the text, which is drawn above the photo.
        val (x, y) = centerOf(editor.getChildAt(1))
        val down = SystemClock.uptimeMillis()
        touch(MotionEvent.ACTION_DOWN, x, y, down)
        // Advancing the main looper a full second passes the long-press timeout, so the up that
        // follows ends a long press rather than a tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        touch(MotionEvent.ACTION_UP, x, y, down)
        val popup = fragment().otherElementPopupWindowBinder.popupWindow
        assertTrue(popup.isShowing)

        popup.contentView.findViewById<View>(R.id.vCopy).performClick()
        // The copy lands asynchronously, so the test polls until a third view exists before
        // checking order and model.
        idleUntil { editor.childCount == 3 }
        assertEquals(listOf("photo", "text", "text"), elementTypes())
        assertEquals(3, fragment().globalEditorViewModel.template!!.elements.size)

        // Points the popup at the copy, the third element, so the move acts on it and not on the
        // text that was long-pressed.
        fragment().otherElementPopupWindowBinder.elementId = fragment().globalEditorViewModel.template!!.elements[2].id
        popup.contentView.findViewById<View>(R.id.vMoveToBottom).performClick()
        idleUntil { elementTypes().first() == "text" }
        assertEquals(listOf("text", "photo", "text"), elementTypes())

        // A drag moves the selected element, the copy, down onto the delete area under the bar.
        val (px, py) = centerOf(editor.getChildAt(1))
        // Five moves split the path evenly. With py 300 and bottom 1195, they land at 479, 658,
        // 837, 1016 and 1195.
        val dragStart = SystemClock.uptimeMillis()
        touch(MotionEvent.ACTION_DOWN, px, py, dragStart)
        // Five pixels above the window's bottom edge, inside the area where a drop deletes.
        val bottom = activity.window.decorView.height - 5f
        for (step in 1..5) touch(MotionEvent.ACTION_MOVE, px, py + (bottom - py) * step / 5, dragStart)
        touch(MotionEvent.ACTION_UP, px, bottom, dragStart)
        // The drop removes both the view and the template element, leaving the original photo and
        // text.
        idleUntil { editor.childCount == 2 }
        assertEquals(listOf("photo", "text"), elementTypes())
        assertEquals(2, fragment().globalEditorViewModel.template!!.elements.size)
    }

    @Test
    fun backAsksBeforeLeavingTheEditor() {
        // Back does not finish at once; it shows a confirmation bottom sheet, which appears only
        // after the looper idles.
        activity.onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()
        // The cast fails if the latest dialog is any other kind.
        val sheet = ShadowDialog.getLatestDialog() as BottomSheetDialog
        assertEquals(activity.getString(R.string.tips_exit_editor), sheet.findViewById<android.widget.TextView>(R.id.vMessage)!!.text)
        sheet.findViewById<View>(R.id.vOk)!!.performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun backgroundPanelAppliesAFreeBackgroundAndSendsALockedOneToPro() {
        activity.findViewById<View>(R.id.vBackground).performClick()
        val list = activity.findViewById<RecyclerView>(R.id.vBackgroundList)
        // Waits for both the adapter's count and the laid-out rows, since the data can arrive
        // before layout places the rows.
        idleUntil { (list.adapter?.itemCount ?: 0) == 2 && list.childCount == 2 }
        // The second background is locked for this user. It opens ProOptionsActivity with
        // sourceType and sourceId extras instead of applying. peekNextStartedActivity waits
        // without consuming the intent; nextStartedActivity takes it.
        list.getChildAt(1).performClick()
        idleUntil { shadowOf(activity).peekNextStartedActivity() != null }
        val pro = shadowOf(activity).nextStartedActivity
        assertEquals(ProOptionsActivity::class.java.name, pro.component?.className)
        assertEquals("background", pro.getStringExtra("sourceType"))
        assertEquals("2", pro.getStringExtra("sourceId"))

        // The first background is free. It is applied to the model and marked with its selected
        // border.
        list.getChildAt(0).performClick()
        idleUntil { list.getChildAt(0).findViewById<View>(R.id.vSelectedBorder).visibility == View.VISIBLE }
        assertEquals(1, fragment().globalEditorViewModel.template!!.backgroundId)
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById<View>(R.id.vSelectedBorder).visibility)
    }

    @Test
    fun stickerPanelAddsAFreeStickerAndFilterPanelSendsALockedFilterToPro() {
        activity.findViewById<View>(R.id.vSticky).performClick()
        val stickers = activity.findViewById<RecyclerView>(R.id.vStickerList)
        idleUntil { stickers.childCount == 2 }
        // The first sticker is free and becomes a third element of type "sticker".
        stickers.getChildAt(0).performClick()
        idleUntil { editor.childCount == 3 }
        assertEquals("StickerView", elementTypes().last())
        assertEquals("sticker", fragment().globalEditorViewModel.template!!.elements.last().type)

        activity.findViewById<View>(R.id.vFilter).performClick()
        val filters = activity.findViewById<RecyclerView>(R.id.vFilterList)
        idleUntil { filters.childCount == 2 }
        // The second filter is locked, so it goes to the Pro screen as well.
        filters.getChildAt(1).performClick()
        idleUntil { shadowOf(activity).peekNextStartedActivity() != null }
        val pro = shadowOf(activity).nextStartedActivity
        assertEquals("filter", pro.getStringExtra("sourceType"))
        assertEquals("2", pro.getStringExtra("sourceId"))
    }

    @Test
    fun aDragAfterALongPressBesideTheScaleCornerMovesThePhoto() {
        val photo = editor.getChildAt(0)
        val (x, y) = centerOf(photo)
        // Presses and releases at one point, optionally holding a second to make a long press. It
        // then lets a second pass so the next press starts a separate gesture.
        fun press(px: Float, py: Float, hold: Boolean = false) {
            val down = SystemClock.uptimeMillis()
            touch(MotionEvent.ACTION_DOWN, px, py, down)
            if (hold) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            touch(MotionEvent.ACTION_UP, px, py, down)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        }
        // A first tap selects the photo, which brings up its scale corner.
        press(x, y)
        // A long press at the selected photo's scale corner, just outside it, selects nothing.
        press(photo.translationX + photo.width + 5f, photo.translationY + photo.height + 5f, hold = true)
        // Tapping the centre again makes the photo the element the drag will act on.
        press(x, y)
        val (startX, startY) = photo.translationX to photo.translationY
        val down = SystemClock.uptimeMillis()
        touch(MotionEvent.ACTION_DOWN, x, y, down)
        // Five 4-pixel steps move 20 pixels on each axis, and the up ends at the same offset. The
        // translation should therefore grow by exactly 20 within 0.1.
        for (step in 1..5) touch(MotionEvent.ACTION_MOVE, x + 4f * step, y + 4f * step, down)
        touch(MotionEvent.ACTION_UP, x + 20f, y + 20f, down)

        assertEquals(startX + 20f, photo.translationX, 0.1f)
        assertEquals(startY + 20f, photo.translationY, 0.1f)
        // Unchanged scale and rotation show the drag moved the photo and was not taken as the
        // corner's scale or rotate gesture.
        assertEquals(1f, photo.scaleX)
        assertEquals(0f, photo.rotation)
    }
}
