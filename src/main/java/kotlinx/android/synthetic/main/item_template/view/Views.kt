// The views of layout item_template, as the Kotlin Android Extensions plugin gave them.
package kotlinx.android.synthetic.main.item_template.view

import android.view.View
import android.widget.ImageView
import com.daldario.pribetro.R

val View.vTemplateCover: ImageView get() = findViewById(R.id.vTemplateCover)
val View.vProLock: View get() = findViewById(R.id.vProLock)
