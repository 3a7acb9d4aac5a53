/*
 * Binds a selectable font to a list row. The row shows a selection border from the resource's
 * selected flag, an icon loaded by Glide, and a lock unless usageType is exactly "unlimited".
 * Clicks report the whole SelectableResource, not only the font.
 */
package com.daldario.pribetro.editor.text

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView

import app.account.ViewIds
import app.editor.main.SelectableResource

import com.bumptech.glide.Glide

import com.daldario.pribetro.R
import com.daldario.pribetro.privilege.model.resource.Font

class FontViewHolder(view: View, private val onClickFont: (SelectableResource) -> Unit) : RecyclerView.ViewHolder(view) {
    fun bind(b: SelectableResource) {
        // The cast throws ClassCastException when res is not a Font, so only font resources may be
        // bound here.
        val font = b.res as Font
        itemView.setOnClickListener { onClickFont(b) }
        itemView.findViewById<AppCompatImageView>(ViewIds.vSelectedBorder).visibility =
            if (b.selected) View.VISIBLE else View.GONE
        // Glide.with(itemView) ties the request to this row's view. Loading into the same
        // ImageView on rebind replaces the row's earlier request.
        Glide
            .with(itemView)
            .load(font.iconUrl)
            .into(itemView.findViewById<AppCompatImageView>(ViewIds.vFontIcon))
        itemView.findViewById<AppCompatImageView>(ViewIds.vProLock).visibility =
            if (font.usageType == "unlimited") View.GONE else View.VISIBLE
    }

    companion object {
        fun create(parent: ViewGroup, onClickFont: (SelectableResource) -> Unit): FontViewHolder = FontViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_font, parent, false),
            onClickFont
        )
    }
}
