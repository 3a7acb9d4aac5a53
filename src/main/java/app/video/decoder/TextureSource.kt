/*
 * Supplies textures by index, with prepare, update and release around their use.
 */
package app.video.decoder

interface TextureSource {
    val width: Int
    val height: Int

    fun prepare()
    fun update()
    fun release()
    fun get(index: Int): GlTexture
}
