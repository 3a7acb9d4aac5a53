// The views of layout item_album_folder, as the Kotlin Android Extensions plugin gave them.
package kotlinx.android.synthetic.main.item_album_folder.view

import android.view.View
import android.widget.TextView
import com.daldario.pribetro.R

val View.vSelectedFolderName: TextView get() = findViewById(R.id.vSelectedFolderName)
