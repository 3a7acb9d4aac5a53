/*
 * Row holder for the sticker list. It loads the sticker icon with Glide, shows a lock for any
 * usage type except unlimited, and reports taps through the callback passed to create.
 */
package com.daldario.pribetro.editor.main

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import app.account.ViewIds
import com.bumptech.glide.Glide
import com.daldario.pribetro.R
import com.daldario.pribetro.privilege.model.resource.Sticker

class StickerViewHolder(
    itemView: View,
    private val onClick: (Sticker) -> Unit
) : RecyclerView.ViewHolder(itemView) {

    fun bind(sticker: Sticker) {
        // Set again on each bind, so a recycled row always reports its current sticker.
        itemView.setOnClickListener {
            onClick(sticker)
        }
        // GONE removes the lock from the layout, whereas the resource row hides its lock with
        // INVISIBLE.
        itemView.findViewById<AppCompatImageView>(ViewIds.vProLock).visibility =
            if (sticker.usageType == "unlimited") View.GONE else View.VISIBLE
        Glide.with(itemView)
            .load(sticker.iconUrl)
            .into(itemView.findViewById<AppCompatImageView>(ViewIds.vStickerImage))
    }

    companion object {

        /**
         * Inflates item_sticker without attaching it, which leaves attachment to RecyclerView.
         */
        fun create(parent: ViewGroup, onClick: (Sticker) -> Unit): StickerViewHolder {
            val inflater = LayoutInflater.from(parent.context)
            return StickerViewHolder(
                inflater.inflate(R.layout.item_sticker, parent, false),
                onClick
            )
        }
    }
}
