/*
 * Binds one album folder row in a RecyclerView: create inflates the row layout and pairs it with a
 * click callback, and bind hands that callback the bound folder on a tap and shows the folder's
 * name in one of two colours depending on whether it is selected.
 */
package com.daldario.pribetro.picker.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.daldario.pribetro.R
import app.gallery.GalleryViewModel
import kotlinx.android.synthetic.main.item_album_folder.view.*
import kotlinx.android.synthetic.main.item_album_folder.view.*

class AlbumFolderViewHolder(itemView: View,
                                       val onClickFolder: (GalleryViewModel.Folder) -> Unit
) : RecyclerView.ViewHolder(itemView) {

    fun bind(folder: GalleryViewModel.Folder) {
        // The listener is replaced on each bind so a recycled row reports the folder it shows now,
        // not the one it was first bound to.
        itemView.setOnClickListener { onClickFolder(folder) }
        itemView.vSelectedFolderName.text = folder.name
        // Both branches set a colour, so a recycled row never keeps the selected colour of an
        // earlier folder.
        itemView.vSelectedFolderName.setTextColor(ContextCompat.getColor(itemView.context, if (folder.selected) R.color.editTextColor else R.color.textColor))
    }

    companion object {
        fun create(parent: ViewGroup,
                   onClickFolder: (GalleryViewModel.Folder) -> Unit
        ): AlbumFolderViewHolder {
            // attachToRoot is false because RecyclerView adds the row itself; parent only supplies
            // layout params.
            return AlbumFolderViewHolder(
                LayoutInflater.from(parent.context).inflate(
                    R.layout.item_album_folder,
                    parent,
                    false
                ), onClickFolder
            )
        }
    }

}
