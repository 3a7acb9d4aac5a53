/*
 * Holds the editor state that TemplateSaveViewModel reads through globalEditorViewModel: the
 * current template and preview, the chosen filter and index, a label, and the background, sticker
 * and filter lists.
 */
package app.editor.model

import android.graphics.Bitmap
import androidx.lifecycle.ViewModel
import com.daldario.pribetro.privilege.model.resource.Background
import com.daldario.pribetro.privilege.model.resource.Filter
import com.daldario.pribetro.privilege.model.resource.Sticker
import com.daldario.pribetro.template.model.Template

class EditorViewModel : ViewModel() {
    /**
     * Both save methods in TemplateSaveViewModel throw IllegalStateException if this is still
     * null.
     */
    var template: Template? = null
    var preview: Bitmap? = null
    var selectedFilter: Filter? = null
    var selectedIndex: Int? = null
    val backgrounds = ArrayList<Background>()
    val stickers = ArrayList<Sticker>()
    val filters = ArrayList<Filter>()

    var label: String? = null
}
