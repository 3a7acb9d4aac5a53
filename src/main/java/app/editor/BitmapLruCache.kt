/*
 * Bitmap LRU cache whose size limit counts bytes, using each bitmap's byteCount.
 */
package app.editor

import android.graphics.Bitmap
import android.util.LruCache

class BitmapLruCache(maxSize: Int) : LruCache<String, Bitmap>(maxSize) {

    override fun sizeOf(key: String, value: Bitmap) = value.byteCount

}
