// The views of layout item_gallery_image, as the Kotlin Android Extensions plugin gave them.
package kotlinx.android.synthetic.main.item_gallery_image.view

import android.view.View
import android.widget.ImageView
import com.daldario.pribetro.R

val View.vGalleryImage: ImageView get() = findViewById(R.id.vGalleryImage)
val View.vForeground: ImageView get() = findViewById(R.id.vForeground)
