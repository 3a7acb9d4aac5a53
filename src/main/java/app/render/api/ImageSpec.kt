/*
 * Describes a loaded image: its URI, optional width and height, and optional point, normal and
 * color arrays.
 */
package app.render.api

import android.net.Uri

import java.io.Serializable

interface ImageSpec: Serializable {
    fun getUri(): Uri
    fun getWidth(): Float?
    fun getHeight(): Float?
    fun getPoints(): FloatArray?
    fun getNormals(): FloatArray?
    fun getColors(): FloatArray?
}
