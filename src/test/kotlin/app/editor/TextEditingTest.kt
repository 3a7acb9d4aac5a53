/*
 * Robolectric tests of the text input screen opened from the editor's toolbar on template 101,
 * using native graphics. Setup waits until InputTextFragment shows with both fonts laid out. One
 * test types text and changes alignment, then returns to the main editor to check the added
 * element in the view model. The other taps a locked font and reads the intent sent to the Pro
 * screen.
 */
package app.editor

import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.recyclerview.widget.RecyclerView
import app.start.AgainstStandInServer
import app.start.idleUntil
import app.start.signIn
import app.start.openOfficialTemplate
import com.daldario.pribetro.R
import com.daldario.pribetro.editor.EditorActivity
import com.daldario.pribetro.editor.main.MainEditorFragment
import com.daldario.pribetro.editor.text.InputTextFragment
import com.daldario.pribetro.editor.view.TemplateEditor
import com.daldario.pribetro.pro.ProOptionsActivity
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/** Adding text to official template 101 from the editor's toolbar, for a user without Pro. */
// Text layout needs real font metrics, which Robolectric's native graphics give.
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class TextEditingTest : AgainstStandInServer() {
    private lateinit var activity: EditorActivity

    @Before
    fun openTextScreen() {
        signIn("text@example.com")
        activity = openOfficialTemplate(101)
        activity.findViewById<View>(R.id.vText).performClick()
        // Both conditions are needed: the fragment swap and the font list's layout finish at
        // different times.
        idleUntil { current() is InputTextFragment && (activity.findViewById<RecyclerView>(R.id.vFontList)?.childCount ?: 0) == 2 }
    }

    private fun current() = activity.supportFragmentManager.findFragmentById(R.id.vNavHost)!!
        .childFragmentManager.fragments.single()

    @Test
    fun newTextIsAddedToTheTemplateWithItsAlignment() {
        val input = activity.findViewById<AppCompatEditText>(R.id.vTextInput)
        val done = activity.findViewById<TextView>(R.id.vDone)
        // The done button reads "Cancel" while the input is empty and "Save" once it holds text.
        assertEquals("Cancel", done.text)
        input.setText("Hi there")
        assertEquals("Save", done.text)
        // One click of the alignment button moves the input to end alignment, which the element
        // stores as "right".
        activity.findViewById<View>(R.id.vAlignment).performClick()
        idleUntil { input.textAlignment == View.TEXT_ALIGNMENT_TEXT_END }
        done.performClick()
        // Three children are expected: the template's photo and text, plus the new text.
        idleUntil { current() is MainEditorFragment && activity.findViewById<TemplateEditor>(R.id.vEditor)?.childCount == 3 }
        val added = (current() as MainEditorFragment).globalEditorViewModel.template!!.elements.last()
        assertEquals("text", added.type)
        assertEquals("Hi there", added.content)
        assertEquals("right", added.alignment)
        assertEquals(3, activity.findViewById<TemplateEditor>(R.id.vEditor).childCount)
    }

    @Test
    fun aLockedFontOpensTheProScreen() {
        // The second font is locked for a user without Pro, so it opens ProOptionsActivity with
        // sourceType "font" and sourceId "2".
        activity.findViewById<RecyclerView>(R.id.vFontList).getChildAt(1).performClick()
        idleUntil { shadowOf(activity).peekNextStartedActivity() != null }
        val pro = shadowOf(activity).nextStartedActivity
        assertEquals(ProOptionsActivity::class.java.name, pro.component?.className)
        assertEquals("font", pro.getStringExtra("sourceType"))
        assertEquals("2", pro.getStringExtra("sourceId"))
    }
}
