package app.editor.fragment

import app.editor.FilterPhotoCache as TemplatePhotoManager
import app.editor.model.EditorViewModel as GlobalEditorViewModel
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

/**
 * Subclasses get the activity-shared editor state plus NavigationFragment's guarded navigation.
 */
open class EditorFragment : NavigationFragment() {
    val globalEditorViewModel: GlobalEditorViewModel by sharedViewModel()
    /**
     * Koin's sharedViewModel scopes this to the host activity, so sibling fragments share one
     * instance.
     */
    val templatePhotoManager: TemplatePhotoManager by sharedViewModel()
}
