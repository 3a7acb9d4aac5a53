/*
 * Texture lookup that ignores the resource name and window size, always returning the fragment's
 * input texture.
 */
package app.editor.filter

import app.video.decoder.TextureSource
import com.daldario.pribetro.editor.filter.FilterFragment

class FilterLookupCallback(private val filterFragment: FilterFragment) : (String, Int) -> TextureSource {

    override fun invoke(resource: String, windowSize: Int): TextureSource = filterFragment.inputTexture
}
