package app.editor.selection

import androidx.core.view.children
import app.editor.item.PhotoView

import com.daldario.pribetro.editor.view.TemplateEditor

import kotlinx.coroutines.CoroutineScope

class SelectionLoopCoroutine(private val editor: TemplateEditor) {
    suspend operator fun invoke(coroutineScope: CoroutineScope) {
        // Handles the photo elements one after another, suspending on each.
        editor.children.mapNotNull { it as? PhotoView }.forEach {
            // If loadPhoto throws, the remaining photos are not updated.
            with(editor) { it.loadPhoto() }
        }
    }
}
