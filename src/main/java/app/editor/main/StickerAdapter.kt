/*
 * Shows a list of stickers in a RecyclerView and passes each tapped sticker to the onClick
 * callback.
 */
package app.editor.main

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.daldario.pribetro.editor.main.StickerViewHolder
import com.daldario.pribetro.privilege.model.resource.Sticker

class StickerAdapter(
    private val onClick: (Sticker) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * The rows are redrawn only when a new list is assigned, and the setter then refreshes every
     * row at once.
     */
    var items: List<Sticker> = listOf()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        StickerViewHolder.create(parent) { onClick.invoke(it) }

    /**
     * The cast holds because onCreateViewHolder only ever creates a StickerViewHolder.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as StickerViewHolder).bind(items[position])
    }
}
