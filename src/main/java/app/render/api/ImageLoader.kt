/*
 * Declares loading an optional image description from a nullable URI.
 */
package app.render.api

import android.net.Uri

import java.io.IOException

interface ImageLoader {
    @Throws(IOException::class)
    fun load(uri: Uri?): ImageSpec?
}
