/*
 * Points a sampler uniform at a texture unit, binding the given texture there first.
 */
package app.render.gl

import android.opengl.GLES20

import app.video.decoder.GlTexture

open class SamplerUniform(val name: String) : ProgramBindable {
    var location: Int = -1

    override fun bindLocation(handle: Int) {
        location = GLES20.glGetUniformLocation(handle, name)
    }

    fun setTexture(textureNumber: Int, texture: GlTexture?) {
        // A null texture still sets the unit number and leaves that unit's current binding in
        // place.
        texture?.bind(textureNumber)
        GLES20.glUniform1i(location, textureNumber)
    }
}
