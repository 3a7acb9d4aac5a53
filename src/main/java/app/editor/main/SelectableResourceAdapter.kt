package app.editor.main

import timber.log.Timber
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.daldario.pribetro.editor.main.SelectableResourceViewHolder
import com.daldario.pribetro.privilege.model.resource.Resource

class SelectableResourceAdapter(
    private val onItemClick: (SelectableResource) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Assigning a new list redraws every row. Selection changes go through select instead, which
     * redraws only the affected rows.
     */
    var items: List<SelectableResource> = listOf()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        SelectableResourceViewHolder.create(parent, onItemClick)

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as SelectableResourceViewHolder).run {
            Timber.d("bind $position ${items[position]}")
            bind(items[position])
        }
    }

    fun select(resource: Resource) {
        // Clear the previous selection, then mark the item with the same id
        items.indexOfFirst { it.selected }.takeIf { it >= 0 }?.also {
            items[it].selected = false
            notifyItemChanged(it)
        }
        // Rows are matched by id, not by object identity; a resource not in the list marks nothing.
        items.indexOfFirst { it.res.id == resource.id }.takeIf { it >= 0 }?.let {
            items[it].selected = true
            notifyItemChanged(it)
        }
    }
}
