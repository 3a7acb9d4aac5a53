/*
 * Draws a GL texture into a target area, turned by a multiple of 90 degrees and scaled to fit with
 * its aspect ratio kept, over a grey clear. The class hands its own shader strings to Programs
 * through ShaderSource. render then sets the viewport, picks rotated quad positions, and binds the
 * fixed texture coordinates and the input on unit 0. Finally it uploads a scale-only matrix and
 * draws a four-vertex strip.
 */
package app.gl.render

import android.opengl.GLES20
import app.render.gl.Attribute
import app.render.gl.Mat4Uniform
import app.render.gl.Programs
import app.render.gl.SamplerUniform
import app.render.gl.ShaderSource
import app.render.util.VertexFormat
import app.util.GlMath
import app.video.decoder.GlTexture
import app.video.decoder.ScreenTarget
import kotlin.math.min

open class TextureRenderer : Renderer, ShaderSource {
    override fun fragmentSource(): String {
        return fragmentShader
    }

    override fun vertexSource(): String {
        return vertexShader
    }

    private val vertexShader = """
attribute vec4 position;
attribute vec4 inputTextureCoordinate;
uniform mat4 matrix;
varying highp vec2 textureCoordinate;
void main() {
  gl_Position = matrix * position;
  textureCoordinate = inputTextureCoordinate.xy;
}
        """

    private val fragmentShader = """
uniform sampler2D originalTexture;
varying highp vec2 textureCoordinate;
void main() {
   gl_FragColor = texture2D(originalTexture, textureCoordinate);
}
        """

    private val positionAttribute: Attribute = Attribute("position")
    /**
     * One coordinate pair per strip vertex. Only the positions change with rotation, so the turn
     * comes entirely from the vertex order chosen in render.
     */
    private val textureCoordAttribute: Attribute = Attribute.create(
            "inputTextureCoordinate", floatArrayOf(
            0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f
    ))
    private val textureSampler: SamplerUniform = SamplerUniform("originalTexture")
    private val matrixUniform: Mat4Uniform = Mat4Uniform("matrix")
    /**
     * Scratch matrix, reset to identity on every render call.
     */
    private val transformMatrix = FloatArray(16)

    /**
     * The program is linked here and again by init(), and release() deletes it.
     */
    init {
        Programs.linkProgram(this, TextureRenderer::class)
    }

    override fun render(
            input: GlTexture, targetWidth: Int, targetHeight: Int,
            width: Int, height: Int, rotation: Int
    ) {
        ScreenTarget.setViewport(targetWidth, targetHeight)
        // This grey shows wherever the fitted quad leaves part of the viewport uncovered.
        GLES20.glClearColor(0.2313f, 0.2313f, 0.2313f, 1f)
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT or GLES20.GL_DEPTH_BUFFER_BIT)

        Programs.useProgram(this)

        // Any normalized value other than 0, 90, 180 or 270 throws here.
        when (GlMath.normalizeRotation(rotation)) {
            0 -> positionAttribute.setValues(VertexFormat.rotation0())
            90 -> positionAttribute.setValues(VertexFormat.rotation90())
            180 -> positionAttribute.setValues(VertexFormat.rotation180())
            270 -> positionAttribute.setValues(VertexFormat.rotation270())
            else -> throw IllegalStateException("Wrong rotation degree $rotation")
        }

        positionAttribute.bindPointer()
        textureCoordAttribute.bindPointer()
        // The input texture is bound to texture unit 0 for the sampler.
        textureSampler.setTexture(0, input)

        // fit the frame into the target, swapping sides for 90/270 degree rotations
        val scale = if (!GlMath.isSideways(rotation)) {
            min(targetWidth.toFloat() / width, targetHeight.toFloat() / height)
        } else {
            min(targetWidth.toFloat() / height, targetHeight.toFloat() / width)
        }

        // Fitted frame size in pixels, truncated toward zero.
        val scaleUsedW = (width * scale).toInt()
        val scaleUsedH = (height * scale).toInt()

        // Sideways rotations swap the fitted sides. For example, an upright 1920x1080 frame drawn
        // into 1080x1920 gives scale min(0.5625, 1.78) = 0.5625 and a fitted size of 1080x607, so
        // sx = 1080 and sy = 607.
        val sx: Float = if (GlMath.isSideways(rotation)) {
            scaleUsedH.toFloat()
        } else if (GlMath.isUpright(rotation)) {
            scaleUsedW.toFloat()
        } else {
            throw IllegalStateException("rotation is $rotation, not support")
        }
        val sy: Float = if (GlMath.isSideways(rotation)) {
            scaleUsedW.toFloat()
        } else if (GlMath.isUpright(rotation)) {
            scaleUsedH.toFloat()
        } else {
            throw IllegalStateException("rotation is $rotation, not support")
        }

        GlMath.setIdentity(transformMatrix)
        // The factors are the share of the viewport the quad covers: 1.0 and about 0.316 in the
        // example above.
        GlMath.scale(transformMatrix, sx / targetWidth, sy / targetHeight, 1F)

        matrixUniform.uploadMatrix(transformMatrix)
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4)
        // Turns the two vertex attribute arrays off after the draw so they are not left enabled
        // for later GL work.
        GLES20.glDisableVertexAttribArray(positionAttribute.location)
        GLES20.glDisableVertexAttribArray(textureCoordAttribute.location)
    }

    override fun init() {
        Programs.linkProgram(this, TextureRenderer::class)
    }

    override fun release() {
        Programs.deleteProgram(this)
    }
}
