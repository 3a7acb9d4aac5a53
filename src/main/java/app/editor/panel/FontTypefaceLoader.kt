/*
 * Suspends while the font's file is fetched, then builds a typeface from that file and sets it on
 * the text input.
 */
package app.editor.panel

import android.graphics.Typeface
import androidx.appcompat.widget.AppCompatEditText
import app.account.ViewIds
import app.template.TemplateRepoImpl
import com.daldario.pribetro.editor.text.InputTextFragment
import com.daldario.pribetro.privilege.model.resource.Font
import com.daldario.pribetro.template.TemplateRepo
import org.koin.android.ext.android.get

suspend fun InputTextFragment.loadFontTypeface(font: Font) {
  // The input view is taken before the font file is fetched
  val textInput = findChildView<AppCompatEditText>(ViewIds.vTextInput)!!
  // The TemplateRepo bound in Koin must be a TemplateRepoImpl, because getResourceFile is called
  // on that type.
  val file = (get<TemplateRepo>() as TemplateRepoImpl).getResourceFile(font)
  textInput.typeface = Typeface.createFromFile(file)
}
