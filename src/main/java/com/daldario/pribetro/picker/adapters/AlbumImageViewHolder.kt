/*
 * Binds one image cell of an album grid: create inflates the cell layout with a click callback,
 * and bind loads the entry's path through Glide into the image view, center-cropped, then sets or
 * clears a stroke overlay on a separate foreground view to mark selection.
 */
package com.daldario.pribetro.picker.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.daldario.pribetro.R
import app.editor.selection.StrokeDrawable
import app.gallery.GalleryViewModel
import com.daldario.pribetro.util.dpToPx
import kotlinx.android.synthetic.main.item_gallery_image.view.*
import kotlinx.android.synthetic.main.item_gallery_image.view.*

class AlbumImageViewHolder(itemView: View,
                                       val onClickImage: (GalleryViewModel.ImageEntry) -> Unit
) : RecyclerView.ViewHolder(itemView) {

    fun bind(image: GalleryViewModel.ImageEntry) {
        // Reset on every bind so a recycled cell passes its current entry to the callback.
        itemView.setOnClickListener { onClickImage(image) }

        Glide.with(itemView)
            .load(image.path)
            .centerCrop()
            .into(itemView.vGalleryImage)

        // The else branch is needed because cells are recycled; without it a cell that once showed
        // a selected image would keep its stroke.
        if (image.selected) {
            // The stroke colour comes from a colour resource, and its width is 10 dp passed
            // through dpToPx with this view's context.
            itemView.vForeground.setImageDrawable(StrokeDrawable(ContextCompat.getColor(itemView.context, R.color.textColor), dpToPx(itemView.context, 10.0f)))
        } else {
            itemView.vForeground.setImageDrawable(null)
        }
    }

    companion object {
        fun create(parent: ViewGroup,
                   onClickImage: (GalleryViewModel.ImageEntry) -> Unit
        ): AlbumImageViewHolder {
            return AlbumImageViewHolder(
                LayoutInflater.from(parent.context).inflate(
                    R.layout.item_gallery_image,
                    parent,
                    false
                ), onClickImage
            )
        }
    }

}
