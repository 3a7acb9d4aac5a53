/*
 * Forwards the save-to-gallery request to the editor fragment.
 */
package app.editor.main

import com.daldario.pribetro.editor.main.MainEditorFragment

class SaveTemplateToGalleryRef(private val fragment: MainEditorFragment) : () -> Unit {

    override fun invoke() = fragment.onSaveTemplateToGallery()
}
