/*
 * Returns an ImageSource only when the lowercased text after the last dot is png, so photo.PNG
 * qualifies; otherwise it returns null.
 */
package app.gpu.lookup

import android.net.Uri
import app.render.api.ImageLoader
import app.render.api.ImageSpec
import java.util.Locale

object PngSourceResolver : ImageLoader {
    override fun load(uri: Uri?): ImageSpec? {
        val ext = uri?.toString()
            ?.lowercase(Locale.getDefault())
            ?.substringAfterLast(".")

        return if (uri != null && ext == "png") ImageSource(uri) else null
    }
}
