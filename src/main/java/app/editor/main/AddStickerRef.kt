/*
 * Adapter that hands a chosen sticker to the editor fragment's addSticker.
 */
package app.editor.main

import com.daldario.pribetro.editor.main.MainEditorFragment
import com.daldario.pribetro.privilege.model.resource.Sticker

class AddStickerRef(private val fragment: MainEditorFragment) : (Sticker) -> Unit {

    override fun invoke(sticker: Sticker) = fragment.addSticker(sticker)
}
