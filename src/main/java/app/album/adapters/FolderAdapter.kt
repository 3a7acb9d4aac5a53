/*
 * Shows gallery folders in a RecyclerView. Each row gets an AlbumFolderViewHolder bound to the
 * folder at its position, and a tap on a row goes to onFolderClick.
 */
package app.album.adapters

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.gallery.GalleryViewModel
import com.daldario.pribetro.picker.adapters.AlbumFolderViewHolder

class FolderAdapter(private val onFolderClick: (GalleryViewModel.Folder) -> Unit) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Assigning a new list does not refresh the view by itself, so the caller must notify the
     * adapter afterwards.
     */
    var folders: List<GalleryViewModel.Folder> = emptyList()

    override fun getItemCount(): Int {
        return folders.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return AlbumFolderViewHolder.create(parent, onFolderClick)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as AlbumFolderViewHolder).bind(folders[position])
    }
}
