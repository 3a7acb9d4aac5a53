/*
 * A Robolectric check, run on a plain Application, that the view_toast layout inflates with a
 * TextView under the id ViewIds.toast_text. It also checks that this id equals the generated R.id
 * value.
 */
package app.layout

import android.app.Application
import android.view.LayoutInflater
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import app.account.ViewIds
import com.daldario.pribetro.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The app's layouts carry the view ids that the code looks up through ViewIds. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LayoutIdsTest {
    @Test
    fun inflatedLayoutHoldsViewByItsViewIdsValue() {
        val context = RuntimeEnvironment.getApplication()
        // Inflated with a null root, so no parent layout params are applied; only the ids matter
        // here.
        val view = LayoutInflater.from(context).inflate(R.layout.view_toast, null)

        // Code that looks up views through ViewIds finds them only if these two values match.
        assertEquals(ViewIds.toast_text, R.id.toast_text)
        assertNotNull(view.findViewById<TextView>(ViewIds.toast_text))
    }
}
