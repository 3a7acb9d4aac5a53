/*
 * Base editor fragment giving subclasses the activity-scoped EditorViewModel and FilterPhotoCache
 * shared with other fragments.
 */
package app.editor.fragment

import app.editor.FilterPhotoCache
import app.editor.model.EditorViewModel
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

open class EditorFragment : NavigationFragment() {
    val globalEditorViewModel: EditorViewModel by sharedViewModel()
    val templatePhotoManager: FilterPhotoCache by sharedViewModel()
}
