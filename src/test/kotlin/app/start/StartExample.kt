/*
 * Walks the first run as a user would: Splash, Home, Google sign-in, the template list, and the
 * editor for a tapped template. Each step builds the next activity from the intent the previous
 * one started and waits with idleUntil. It then calls show, which prints the activity's name, its
 * fragments and its visible texts, and saves a PNG numbered by screens. When a step starts
 * nothing, the test prints why and returns instead of failing.
 */
package app.start

import android.Manifest
import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.daldario.pribetro.R
import com.daldario.pribetro.editor.EditorActivity
import com.daldario.pribetro.templates.TemplateListFragment
import com.daldario.pribetro.home.HomeActivity
import com.daldario.pribetro.splash.SplashActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The README's start: the host's part only. Starts the stand-in server, lets Robolectric build the
 * App and launch SplashActivity, runs the main looper, follows each started screen, answers the
 * Google sign-in intent with an account, and prints each screen (and a PNG under target/start).
 * Run with: mvn -B test -Dtest=StartExample
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartExample : AgainstStandInServer() {
    /**
     * Counts the screens shown, giving each PNG a rising number so the files sort in order.
     */
    private var screens = 0

    /**
     * Collects the text of visible TextViews depth-first. A hidden view drops its whole subtree,
     * and blank texts are dropped too.
     */
    private fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is TextView -> listOfNotNull(view.text?.toString()?.takeIf { it.isNotBlank() })
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun show(activity: Activity) {
        shadowOf(Looper.getMainLooper()).idle()
        val root = activity.window.decorView
        // Lists top-level fragments and one level of their child fragments; deeper nesting is not
        // listed.
        val fragments = (activity as? FragmentActivity)?.supportFragmentManager?.fragments.orEmpty()
            .flatMap { listOf(it) + it.childFragmentManager.fragments }.map { it.javaClass.simpleName }
        println("screen ${++screens}: ${activity.javaClass.simpleName} fragments=$fragments texts=${texts(root)}")
        // maxOf keeps both sizes at least 1, because createBitmap rejects a zero width or height,
        // which a view never laid out has.
        val bitmap = Bitmap.createBitmap(maxOf(root.width, 1), maxOf(root.height, 1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // Names look like 2-HomeActivity.png, and mkdirs creates target/start on first use.
        val file = File("target/start/$screens-${activity.javaClass.simpleName}.png").apply { parentFile!!.mkdirs() }
        // The quality of 100 has no effect on PNG, which is lossless.
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("  picture: $file")
    }

    @Test
    fun start() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        show(splash)
        idleUntil { shadowOf(splash).peekNextStartedActivity() != null }
        // The elvis with return ends the test quietly when Splash started nothing.
        val homeIntent = shadowOf(splash).nextStartedActivity ?: return println("splash stayed")
        val home = Robolectric.buildActivity(HomeActivity::class.java, homeIntent).setup().get()
        show(home)
        val signIn = shadowOf(home).nextStartedActivityForResult ?: return println("no sign-in asked")
        println("sign-in asked: ${signIn.intent.component?.className}; answering as ada@example.com")
        // The result is handed straight back to Home, so no real Google sign-in screen runs.
        shadowOf(home).receiveResult(signIn.intent, Activity.RESULT_OK, googleSignInResult("ada@example.com"))
        // Clears the sign-in request, so later peeks see only screens opened after it.
        shadowOf(home).clearNextStartedActivities()
        // The list sits in a child fragment of one of Home's fragments, so both levels are
        // searched.
        idleUntil { home.supportFragmentManager.fragments.any { it.childFragmentManager.fragments.any { it is TemplateListFragment } } }
        // More than three children means position 3, the cell tapped below, has been laid out.
        idleUntil { (home.findViewById<RecyclerView>(R.id.vTemplateList)?.childCount ?: 0) > 3 }
        show(home)
        // Android's permission dialog is the host's part: the user allows writing to storage.
        shadowOf(home.application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val list = home.findViewById<RecyclerView>(R.id.vTemplateList)
        println("tapping the first template")
        list.findViewHolderForAdapterPosition(3)!!.itemView.performClick()
        idleUntil { shadowOf(home).peekNextStartedActivity() != null }
        val next = shadowOf(home).nextStartedActivity ?: return println("no screen opened")
        // Prints each extra by key; the extras!! holds because keySet was read from non-null
        // extras.
        println("opened: ${next.component?.className} ${next.extras?.keySet()?.associateWith { next.extras!![it] }}")
        val editor = Robolectric.buildActivity(EditorActivity::class.java, next).setup().get()
        // Elvis binds tighter than >, so a missing editor view counts as 0 children and the wait
        // goes on.
        idleUntil { editor.findViewById<ViewGroup>(R.id.vEditor)?.childCount ?: 0 > 0 }
        show(editor)
    }
}
