/*
 * Binds one brush to a recycled list row. Clicking the row reports the bound brush, and a lock
 * shows unless the brush's usageType is exactly "unlimited". The BrushView receives the brush and
 * its selection state.
 */
package com.daldario.pribetro.editor.text

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView

import app.account.ViewIds

import com.daldario.pribetro.R
import com.daldario.pribetro.privilege.model.resource.Brush

class BrushViewHolder(view: View, private val onClickBrush: (Brush) -> Unit) : RecyclerView.ViewHolder(view) {
    fun bind(b: Brush, selected: Boolean) {
        // Set on every bind, so a recycled row reports the brush it now shows rather than an
        // earlier one.
        itemView.setOnClickListener { onClickBrush(b) }
        itemView.findViewById<AppCompatImageView>(ViewIds.vLock).visibility =
            if (b.usageType == "unlimited") View.GONE else View.VISIBLE
        itemView.findViewById<BrushView>(ViewIds.vBrushView).setBrush(b)
        // Assigned after setBrush because only this setter invalidates, which makes the redraw use
        // the new brush.
        itemView.findViewById<BrushView>(ViewIds.vBrushView).brushSelected = selected
    }

    companion object {
        /**
         * attachToRoot is false because RecyclerView adds the row to the parent itself.
         */
        fun create(parent: ViewGroup, onClickBrush: (Brush) -> Unit): BrushViewHolder = BrushViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_brush, parent, false),
            onClickBrush
        )
    }
}
