/*
 * Robolectric tests of the filter screen on a photo picked into a new template, run with native
 * graphics. openFilter double-taps the photo to reach FilterFragment. It then hands the
 * TextureView's listener a surface by hand and waits for the renderer's engine. The tests move the
 * seek bar and check three places: the label, the renderer's settings, and the photo manager that
 * the main editor keeps after confirm or close.
 */
package app.editor

import android.graphics.SurfaceTexture
import android.view.MotionEvent
import android.view.TextureView
import android.view.View
import android.widget.SeekBar
import android.widget.TextView
import app.editor.item.PhotoView
import app.filter.shader.LivePreviewRenderer
import app.start.AgainstStandInServer
import app.start.idleUntil
import app.start.openNewTemplateWithPickedPhoto
import app.start.signIn
import com.daldario.pribetro.R
import com.daldario.pribetro.editor.EditorActivity
import com.daldario.pribetro.editor.filter.FilterFragment
import com.daldario.pribetro.editor.main.MainEditorFragment
import com.daldario.pribetro.editor.view.TemplateEditor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/** The filter screen of a photo picked into a new template (filter "Natural", default 60). */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class FilterTest : AgainstStandInServer() {
    private lateinit var activity: EditorActivity
    /**
     * Looked up on every access, because the editor view is read both before and after the filter
     * screen replaces the main editor.
     */
    private val editor get() = activity.findViewById<TemplateEditor>(R.id.vEditor)
    /**
     * Captured once in setup and used to read the photo's saved filter level and rendered bitmap.
     */
    private lateinit var photoId: String

    @Before
    fun openEditor() {
        signIn("filter@example.com")
        activity = openNewTemplateWithPickedPhoto()
        photoId = (editor.getChildAt(0) as PhotoView).controller.id
    }

    private fun current() = activity.supportFragmentManager.findFragmentById(R.id.vNavHost)!!
        .childFragmentManager.fragments.single()

    /**
     * Yields null while the view is absent, so idleUntil can poll before a screen is built.
     */
    private fun text(id: Int) = activity.findViewById<TextView>(id)?.text?.toString()

    /**
     * A double tap on the photo opens its filter. Android hands the live view its surface when it
     * draws it with hardware acceleration, which Robolectric has not: here the test does.
     */
    private fun openFilter(): LivePreviewRenderer {
        val photo = editor.getChildAt(0)
        val x = photo.translationX + photo.width / 2f
        val y = photo.translationY + photo.height / 2f
        val start = android.os.SystemClock.uptimeMillis()
        // Two taps 50 ms long, with the second down 100 ms after the first up, which falls within
        // the double-tap window.
        listOf(MotionEvent.ACTION_DOWN to 0, MotionEvent.ACTION_UP to 50, MotionEvent.ACTION_DOWN to 150, MotionEvent.ACTION_UP to 200)
            .forEach { (action, at) -> editor.dispatchTouchEvent(MotionEvent.obtain(start, start + at, action, x, y, 0)) }
        idleUntil { current() is FilterFragment && !text(R.id.vFilterValue).isNullOrEmpty() }
        val live = activity.findViewById<TextureView>(R.id.vLiveWindow)
        val renderer = live.surfaceTextureListener as LivePreviewRenderer
        // A 300x400 texture is enough for the renderer to build its engine on its own thread,
        // hence the wait that follows.
        renderer.onSurfaceTextureAvailable(SurfaceTexture(false), 300, 400)
        idleUntil { renderer.engine != null }
        return renderer
    }

    @Test
    fun theLevelReachesTheRendererAndConfirmKeepsItForTheCanvas() {
        val renderer = openFilter()
        assertEquals("60", text(R.id.vFilterValue))
        assertNotNull(renderer.engine)

        // The seek bar listener updates the label at once. The renderer gets the new level later
        // on its thread, where it appears as settings.zoom.
        activity.findViewById<SeekBar>(R.id.vFilterSeekBar).progress = 35
        assertEquals("35", text(R.id.vFilterValue))
        idleUntil { renderer.engine?.settings?.zoom == 35f }
        assertEquals(35f, renderer.engine!!.settings.zoom)

        // Taken before confirming, since afterwards current() is the main editor and no longer the
        // filter screen.
        val photos = (current() as FilterFragment).templatePhotoManager
        activity.findViewById<View>(R.id.vConfirm).performClick()
        idleUntil { current() is MainEditorFragment && photos.bitmapCache[photoId] != null }
        // Confirm stores the level in the photo's description and re-renders the canvas bitmap
        // with it.
        assertEquals(35, photos.getDescription(photoId).index)
        // The canvas renders the photo again, with the level the screen showed.
        assertNotNull(photos.bitmapCache[photoId])
        assertEquals(35f, photos.processor.pipeline.graphSettingHolder.intensity)
        // Leaving the screen stops its render thread.
        idleUntil { !renderer.handler.looper.thread.isAlive }
        assertFalse(renderer.handler.looper.thread.isAlive)
    }

    @Test
    fun aReopenedFilterStartsAtItsSavedLevelAndCloseKeepsIt() {
        openFilter()
        activity.findViewById<SeekBar>(R.id.vFilterSeekBar).progress = 20
        activity.findViewById<View>(R.id.vConfirm).performClick()
        // Waits for the main editor to come back with its single photo before opening the filter
        // again.
        idleUntil { current() is MainEditorFragment && editor?.childCount == 1 }

        openFilter()
        assertEquals("20", text(R.id.vFilterValue))
        activity.findViewById<SeekBar>(R.id.vFilterSeekBar).progress = 90
        // Close drops the unconfirmed 90, so the saved level stays at 20.
        activity.findViewById<View>(R.id.vClose).performClick()
        idleUntil { current() is MainEditorFragment }
        assertEquals(MainEditorFragment::class.java, current().javaClass)
        assertEquals(20, (current() as MainEditorFragment).templatePhotoManager.getDescription(photoId).index)
    }
}
