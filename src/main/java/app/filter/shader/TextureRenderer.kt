/*
 * Draws a GL texture onto the current target as one quad that keeps the content's aspect ratio,
 * turned in 90-degree steps and centered on a transparent clear. init links the shader program
 * from vertexSource and fragmentSource through Programs, render must run after it with a GL
 * context current, and release deletes the program.
 */
package app.filter.shader

import android.opengl.GLES20
import app.render.util.VertexFormat
import app.gl.render.Renderer
import app.render.gl.ShaderSource
import app.render.gl.Attribute
import app.render.gl.Mat4Uniform
import app.render.gl.Programs
import app.render.gl.SamplerUniform
import app.video.decoder.GlTexture
import app.video.decoder.ScreenTarget
import app.util.GlMath.isUpright
import app.util.GlMath.isSideways
import app.util.GlMath.normalizeRotation
import app.util.GlMath.scale as scaleMatrix
import app.util.GlMath.setIdentity
import kotlin.math.min

open class TextureRenderer : Renderer, ShaderSource {
    // Open gl stuff

    override fun vertexSource(): String =
        """
attribute vec4 position;
attribute vec4 inputTextureCoordinate;
uniform mat4 matrix;
varying highp vec2 textureCoordinate;
void main() {
  gl_Position = matrix * position;
  textureCoordinate = inputTextureCoordinate.xy;
}
        """


    override fun fragmentSource(): String =
        """
uniform sampler2D originalTexture;
varying highp vec2 textureCoordinate;
void main() {
   gl_FragColor = texture2D(originalTexture, textureCoordinate);
}
        """


    private val positionBuffer = Attribute("position")
    /**
     * Texture coordinates for the four triangle-strip corners, as (s, t) pairs: (0,0), (1,0),
     * (0,1), (1,1).
     */
    private val textureCoordBuffer = Attribute.create("inputTextureCoordinate", floatArrayOf(0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 1.0f, 1.0f, 1.0f))

    private val textureSampler = SamplerUniform("originalTexture")
    private val matrixUniform = Mat4Uniform("matrix")

    /**
     * Reused for the quad's transform on every render and reset to identity each time.
     */
    private val mvpMatrix = FloatArray(16)
    override fun release() {
        Programs.deleteProgram(this)
    }

    override fun init() {
        Programs.linkProgram(this, TextureRenderer::class)
    }


    /**
     * After normalizing, only 0, 90, 180 and 270 select a vertex set, and any other value throws.
     * The content is width by height, and sideways rotations swap it against the target in the
     * fit.
     */
    override fun render(input: GlTexture, targetWidth: Int, targetHeight: Int, width: Int, height: Int, rotation: Int) {

        ScreenTarget.setViewport(targetWidth, targetHeight)
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f)
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT or GLES20.GL_DEPTH_BUFFER_BIT)

        Programs.useProgram(this)
        when (normalizeRotation(rotation)) {
            0 -> positionBuffer.setValues(VertexFormat.normal)
            90 -> positionBuffer.setValues(VertexFormat.rotation90)
            180 -> positionBuffer.setValues(VertexFormat.rotation180)
            270 -> positionBuffer.setValues(VertexFormat.rotation270)
            else -> throw IllegalStateException("Wrong rotation degree $rotation")
        }

        positionBuffer.bindPointer()
        textureCoordBuffer.bindPointer()
        textureSampler.setTexture(0, input)

        val rotatedWidth: Int
        val rotatedHeight: Int

        val scale: Float
        if (isSideways(rotation)) {
            // Sideways example: 1920x1080 at 90 degrees in a 1080x1920 target gives min(1.0, 1.0)
            // = 1.0 and 1920x1080, so ratioX 1080, ratioY 1920 and a scale of 1.0 on both axes.
            scale = min(targetWidth.toFloat() / height, targetHeight.toFloat() / width)
            rotatedWidth = (width * scale).toInt()
            rotatedHeight = (height * scale).toInt()
        } else {
            scale = min(targetWidth.toFloat() / width, targetHeight.toFloat() / height)
            rotatedWidth = (width * scale).toInt()
            rotatedHeight = (height * scale).toInt()
        }

        // For vertical rotations the quad's x extent comes from the rotated targetHeight. Example: a
        // 1920x1080 original in a 1080x1920 target at 0 degrees gives scale 0.5625 and 1080x607,
        // so the matrix scales by 1.0 and about 0.316.
        val ratioX = if (isSideways(rotation)) rotatedHeight.toFloat() else {
            if (isUpright(rotation)) {
                rotatedWidth.toFloat()
            } else {
                throw IllegalStateException("rotation is $rotation, not support")
            }
        }
        val ratioY = if (isSideways(rotation)) rotatedWidth.toFloat() else {
            if (isUpright(rotation)) {
                rotatedHeight.toFloat()
            } else {
                throw IllegalStateException("rotation is $rotation, not support")
            }
        }

        setIdentity(mvpMatrix)
        // Dividing by the target size turns the fitted pixel size into a fraction of clip space,
        // which keeps the quad centered.
        scaleMatrix(mvpMatrix, ratioX / targetWidth, ratioY / targetHeight, 1.0f)
        matrixUniform.uploadMatrix(mvpMatrix)

        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4)

        // Both attribute arrays are disabled after the draw so they are not left enabled for the
        // next program.
        GLES20.glDisableVertexAttribArray(positionBuffer.location)
        GLES20.glDisableVertexAttribArray(textureCoordBuffer.location)
    }
}
