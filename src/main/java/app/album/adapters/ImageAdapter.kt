/*
 * Shows gallery images in a RecyclerView. Each cell gets an AlbumImageViewHolder bound to the
 * entry at its position, and a tap goes to onImageClick.
 */
package app.album.adapters

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.gallery.GalleryViewModel
import com.daldario.pribetro.picker.adapters.AlbumImageViewHolder

class ImageAdapter(private val onImageClick: (GalleryViewModel.ImageEntry) -> Unit) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemCount(): Int {
        return images.size
    }

    /**
     * Both the item count and binding read this list on every call, and replacing it does not
     * notify the adapter.
     */
    var images: List<GalleryViewModel.ImageEntry> = emptyList()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return AlbumImageViewHolder.create(parent, onImageClick)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as AlbumImageViewHolder).bind(images[position])
    }
}
