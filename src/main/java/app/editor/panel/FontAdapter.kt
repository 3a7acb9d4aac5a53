/*
 * Binds a list of selectable font resources to font view holders, each wired to the click callback
 * passed in.
 */
package app.editor.panel

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.editor.main.SelectableResource
import com.daldario.pribetro.editor.text.FontViewHolder

class FontAdapter(
    private val onClickFont: (SelectableResource) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Assigning a new list does not redraw anything, so the caller must notify the adapter
     * afterward.
     */
    var fonts = listOf<SelectableResource>()

    override fun getItemCount(): Int = fonts.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return FontViewHolder.create(parent, onClickFont)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as FontViewHolder).bind(fonts[position])
    }
}
