/*
 * Wraps a Uri as an ImageSpec. getUri returns the wrapped value, and width, height, points,
 * normals and colors come from private nullable fields that start as null.
 */
package app.gpu.lookup

import android.net.Uri
import app.render.api.ImageSpec

class ImageSource(private val raw: Uri) : ImageSpec {

    override fun getUri(): Uri = raw

    override fun getWidth(): Float? = width

    override fun getHeight(): Float? = height

    override fun getPoints(): FloatArray? = points

    override fun getNormals(): FloatArray? = normals

    override fun getColors(): FloatArray? = colors

    private var colors: FloatArray? = null

    private var points: FloatArray? = null

    private var normals: FloatArray? = null

    private var width: Float? = null
    private var height: Float? = null

}
