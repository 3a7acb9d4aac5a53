/*
 * Runs as a deferred action that uploads the given bitmap into the filter fragment's input
 * texture.
 */
package app.editor.filter

import android.graphics.Bitmap
import com.daldario.pribetro.editor.filter.FilterFragment

class ApplyBitmapAction(private val filterFragment: FilterFragment, private val bitmap: Bitmap) : () -> Unit {

    override fun invoke() {
        filterFragment.inputTexture.uploadBitmap(bitmap)
    }
}
