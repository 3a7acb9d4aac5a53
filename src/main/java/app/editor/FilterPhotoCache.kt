/*
 * Keeps, per element, a photo, its filter settings and a rendered bitmap, all under one shared
 * filter. Photos are queued by importPhotos, then consumeImportedPhoto pops one for an element and
 * putPhoto stores it, resetting that element's adjustments and dropping its cached bitmap.
 * loadBitmap renders through the FilterRenderer, from the photo or else as a thumbnail, and caches
 * the result. Setting a different filter resets every element's settings and empties the bitmap
 * cache. clear releases the renderer's resources and drops all state.
 */
package app.editor

import android.graphics.Bitmap
import app.editor.model.FilterSettings
import app.filter.shader.FilterRenderer
import app.filter.shader.UnitProvider
import app.gallery.CacheEntry
import app.viewmodel.BaseViewModel
import com.daldario.pribetro.privilege.model.resource.Filter
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import timber.log.Timber
import java.util.concurrent.LinkedBlockingDeque

class FilterPhotoCache: BaseViewModel() {

    /**
     * Element that waits for the next imported photo; reset to null when that element consumes
     * one, or by clear.
     */
    var currentId: String? = null

    private var filter: Filter? = null

    fun setFilter(filter: Filter) {
        // An equal filter leaves settings and cached bitmaps untouched.
        if (filter == this.filter)
            return
        this.filter = filter
        // Each stored settings object is changed in place, so anyone holding one of these
        // instances sees the reset too; index and intensity go back to null and fade to 1.
        for (filterDescription in filterDescriptions.values) {
            with(filterDescription) {
                this.filter = filter
                index = null
                brightness = 0f
                contrast = 0f
                saturation = 0f
                warmth = 0f
                sharpness = 0f
                vignette = 0f
                grain = 0f
                fade = 1f
                intensity = null
            }
        }
        // Cached bitmaps were rendered with the old filter, so all are dropped.
        bitmapCache.evictAll()
    }

    val filterDescriptions = HashMap<String, FilterSettings>()

    val photos = HashMap<String, CacheEntry>()

    fun removeElement(elementId: String) {
        synchronized(this) {
            photos.remove(elementId)
            filterDescriptions.remove(elementId)
            bitmapCache.remove(elementId)
        }
    }

    /**
     * The limit is 50,000,000 bytes because entries are sized by byteCount; with 4,000,000-byte
     * bitmaps, twelve fit.
     */
    val bitmapCache = BitmapLruCache(50000000)

    /**
     * Holds at most nine photos. push and pop both work at the head, so the last photo imported is
     * consumed first.
     */
    val importedPhotos = LinkedBlockingDeque<CacheEntry>()

    /**
     * The renderer is built at construction, and the caller is blocked until it exists.
     */
    val processor = runBlocking(coroutineContext) { FilterRenderer() }

    fun getDescription(elementId: String) = synchronized(this) {
        // Creates and stores default settings on first access, so later calls for the element
        // return the same instance; throws through getFilter when no filter is set.
        filterDescriptions[elementId] ?: FilterSettings(
            filter = getFilter(),
            index = null,
            brightness = 0f,
            contrast = 0f,
            saturation = 0f,
            warmth = 0f,
            sharpness = 0f,
            vignette = 0f,
            grain = 0f,
            fade = 1f,
            intensity = null
        ).also { filterDescriptions[elementId] = it }
    }

    fun clearImported() {
        importedPhotos.clear()
    }

    /**
     * Throws IllegalStateException when no filter is set; hasFilter lets callers check first.
     */
    fun getFilter() = filter ?: error("there is no filter")

    fun hasFilter() = filter != null

    /** Marks the element that the next imported photo goes to. */
    fun select(elementId: String) {
        currentId = elementId
    }

    /** The elements that hold a photo, and the marked one that waits for its photo. */
    fun selectedCount() = getPhotoCount() + if (currentId?.let { hasPhoto(it) } == false) 1 else 0

    fun getPhotoCount() = photos.size

    fun getPhoto(elementId: String): CacheEntry? = synchronized(this) {
        photos[elementId]
    }

    fun hasPhoto(elementId: String): Boolean = synchronized(this) {
        photos.containsKey(elementId)
    }

    fun evictBitmap(elementId: String) {
        synchronized(this) {
            bitmapCache.remove(elementId)
        }
    }

    fun clear() {
        // Renderer resources are released, blocking until done, before the maps are emptied.
        runBlocking(coroutineContext) {
            processor.pipeline.run {
                renderer.releaseResources(UnitProvider)
                source?.release()
            }
        }
        photos.clear()
        filterDescriptions.clear()
        importedPhotos.clear()
        bitmapCache.evictAll()
        currentId = null
        // From here until setFilter runs again, getDescription throws for any new element.
        filter = null
    }

    fun consumeImportedPhoto(elementId: String) = synchronized(this) {
        // Since && binds tighter than ||, this rejects an element when nine photos are already set
        // and it is not the marked one, or when nothing is queued; in both cases the queue is
        // emptied and null is returned.
        if (getPhotoCount() >= 9 && elementId != currentId || importedPhotos.isEmpty()) {
            importedPhotos.clear()
            return@synchronized null
        }
        // The queue was checked as non-empty above, so pop does not throw here.
        val importedPhoto = importedPhotos.pop()
        if (importedPhoto != null) {
            Timber.d("consume imported photo $importedPhoto")
            putPhoto(elementId, importedPhoto)
            if (currentId == elementId) {
                currentId = null
            }
        }
        return@synchronized importedPhoto
    }

    fun copyFilterDescription(from: String, to: String) = synchronized(this) {
        // getDescription may create the source with defaults, so copying from an element that has
        // no settings stores defaults for both elements.
        val source = getDescription(from)
        val clone = with(source) {
            // A new object is built so that later edits to one element do not change the other.
            FilterSettings(
                filter = filter,
                index = index,
                brightness = brightness,
                contrast = contrast,
                saturation = saturation,
                warmth = warmth,
                sharpness = sharpness,
                vignette = vignette,
                grain = grain,
                fade = fade,
                intensity = intensity
            )
        }
        filterDescriptions[to] = clone
        clone
    }

    suspend fun loadBitmap(elementId: String): Bitmap? {
        val description = getDescription(elementId)
        return withContext<Bitmap?>(coroutineContext) {
            // A cached bitmap is used first. Otherwise the photo is rendered with the element's
            // settings, or a thumbnail is rendered from the settings alone when there is no photo.
            var bitmap = bitmapCache[elementId]
            if (bitmap == null) {
                bitmap = getPhoto(elementId)?.run { processor.renderMediaFile(this, description) } ?: processor.renderThumbnail(description)
                bitmapCache.put(elementId, bitmap)
            }
            bitmap
        }
    }

    fun putPhoto(elementId: String, photo: CacheEntry) {
        // A new element only gets a photo while fewer than nine are set
        if (photos.containsKey(elementId) || getPhotoCount() < 9) {
            photos[elementId] = photo
            Timber.d("set photo $elementId = $photo")
        }
        // The cached bitmap and adjustments are reset even when the photo was not stored; filter,
        // index and intensity keep their values.
        bitmapCache.remove(elementId)
        getDescription(elementId).apply {
            brightness = 0f
            contrast = 0f
            saturation = 0f
            warmth = 0f
            sharpness = 0f
            vignette = 0f
            grain = 0f
            fade = 1f
        }
    }

    fun importPhotos(photos: List<CacheEntry>) {
        photos.forEach { photo ->
            if (importedPhotos.size < 9) {
                Timber.d("import photo $photo")
                importedPhotos.push(photo)
            }
        }
    }

}
