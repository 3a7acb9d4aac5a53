/*
 * Shows brushes in a RecyclerView and marks the brush whose id equals selectedId as selected,
 * while each holder sends clicks to the supplied callback.
 */
package app.editor.panel

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.daldario.pribetro.editor.text.BrushViewHolder
import com.daldario.pribetro.privilege.model.resource.Brush

class BrushAdapter(
    private val onClickBrush: (Brush) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Assigning brushes or selectedId does not redraw anything, so the caller must notify the
     * adapter after changing either.
     */
    var brushes = listOf<Brush>()
    var selectedId: Int? = null

    override fun getItemCount(): Int = brushes.size

    override fun getItemId(position: Int): Long = brushes[position].id.toLong()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        BrushViewHolder.create(parent, onClickBrush)

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int
    ) {
        val brush = brushes[position]
        (holder as BrushViewHolder).bind(brush, selectedId == brush.id)
    }
}
