/*
 * Shows a bitmap as an editor item sized by its controller's scaled geometry. It has no bleeding
 * and nothing to release.
 */
package app.editor.item

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import androidx.appcompat.widget.AppCompatImageView
import kotlin.math.roundToInt

@SuppressLint("ViewConstructor")
class PhotoView(context: Context, override val controller: ElementController) : AppCompatImageView(context), ElementView {
    var photo: Bitmap? = null
        set(value) {
            // Reassigning the same bitmap skips setImageBitmap.
            if (field != value) {
                field = value
                setImageBitmap(field)
            }
        }

    override val view: PhotoView = this

    override val bleeding: Float
        get() = 0f

    override fun release() {
    }

    /**
     * The measure specs are ignored, so the parent cannot shrink or stretch this view.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        setMeasuredDimension(controller.width.roundToInt(), controller.height.roundToInt())
    }
}
