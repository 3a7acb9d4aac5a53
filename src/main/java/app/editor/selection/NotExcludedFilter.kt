/*
 * Predicate that passes a photo only when its controller id is absent from the cache.
 */
package app.editor.selection

import app.editor.FilterPhotoCache
import app.editor.item.PhotoView

class NotExcludedFilter(private val checker: FilterPhotoCache) : (PhotoView) -> Boolean {
    override fun invoke(photo: PhotoView): Boolean {
        return !checker.hasPhoto(photo.controller.id)
    }
}
