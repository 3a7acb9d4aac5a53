/*
 * Binds one selectable resource into a list row. It shows a border when the item is selected,
 * loads the icon with Glide, and shows a lock unless the usage type is unlimited. Taps go to the
 * callback. Rows are built by create, which inflates the shared filter-and-background item layout.
 */
package com.daldario.pribetro.editor.main

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import app.account.ViewIds
import app.editor.main.SelectableResource
import com.bumptech.glide.Glide
import com.daldario.pribetro.R

class SelectableResourceViewHolder(
    itemView: View,
    private val onClickResource: (SelectableResource) -> Unit
) : RecyclerView.ViewHolder(itemView) {

    fun bind(item: SelectableResource) {
        // The listener is replaced on every bind, so a recycled row reports the item it now shows.
        itemView.setOnClickListener {
            onClickResource(item)
        }
        itemView.findViewById<AppCompatImageView>(ViewIds.vSelectedBorder).visibility =
            if (item.selected) View.VISIBLE else View.GONE
        Glide.with(itemView)
            .load(item.res.iconUrl)
            .into(itemView.findViewById<AppCompatImageView>(ViewIds.vResourcePreviewImage))
        // INVISIBLE keeps the lock's space in the layout, unlike the GONE used for the border.
        itemView.findViewById<AppCompatImageView>(ViewIds.vProLock).visibility =
            if (item.res.usageType == "unlimited") View.INVISIBLE else View.VISIBLE
    }

    companion object {
        fun create(
            parent: ViewGroup,
            onClickResource: (SelectableResource) -> Unit
        ): SelectableResourceViewHolder {
            val inflater = LayoutInflater.from(parent.context)
            // attachToRoot is false because RecyclerView attaches the view itself. The parent only
            // supplies layout params.
            return SelectableResourceViewHolder(
                inflater.inflate(
                    R.layout.item_filter_and_background,
                    parent,
                    false
                ),
                onClickResource
            )
        }
    }
}
