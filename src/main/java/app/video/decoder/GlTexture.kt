/*
 * Common view of a texture: size, unit binding, id and coordinate matrix.
 */
package app.video.decoder

interface GlTexture {
    val width: Int
    val height: Int
    fun bind(unit: Int)
    fun getTextureId(): Int
    fun getTransformMatrix(): FloatArray
}
