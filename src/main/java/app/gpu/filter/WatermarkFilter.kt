/*
 * Draws a frame with a watermark blended over it, using the watermark's alpha as the blend weight.
 * Each output pixel is source * (1 - a) + watermark * a, so an alpha of 0.25 keeps 75% of the
 * source. The watermark is sampled at coordinates produced by applying its own texture transform
 * matrix to the frame's texture coordinate.
 */
package app.gpu.filter

import android.opengl.GLES20.GL_TRIANGLE_STRIP
import android.opengl.GLES20.glDisableVertexAttribArray
import android.opengl.GLES20.glDrawArrays
import app.render.util.GlColor
import app.render.gl.Mat4Uniform
import app.render.gl.Programs
import app.render.gl.SamplerUniform
import app.video.decoder.GlTexture
import app.video.decoder.RenderTarget

class WatermarkFilter : ShaderFilter(
    vertexShader = """
        attribute vec4 position;
        attribute vec4 inputTextureCoordinate;

        varying vec4 textureCoordinate;

        void main() {
            gl_Position = position;
            textureCoordinate = inputTextureCoordinate;
        }
    """.trimIndent(),
    fragmentShader = """
        varying highp vec4 textureCoordinate;

        uniform sampler2D source;
        uniform sampler2D watermark;
        uniform highp mat4 watermarkTransform;

        lowp vec4 getWatermark(highp vec4 textureCoordinate)
        {
            highp vec2 pos = (watermarkTransform * textureCoordinate).xy;
            return texture2D(watermark, pos);
        }

        void main()
        {
            highp vec4 watermarkColor = getWatermark(textureCoordinate);
            highp vec4 sourceColor = texture2D(source, textureCoordinate.xy);

            gl_FragColor = mix(sourceColor, watermarkColor,watermarkColor.a);
        }
    """.trimIndent()
) {
    /**
     * Binds the target and the program, puts the watermark on texture unit 1 and the frame on unit
     * 0, and draws a four-vertex triangle strip. It then finishes the frame and disables the two
     * vertex attributes, and it always returns true.
     */
    fun blendWatermark(output: RenderTarget, input0: GlTexture, input1: GlTexture): Boolean {
        output.bind()
        GlColor.setClearColor(0.5f, 0.5f, 0.0f, 1.0f)
        Programs.useProgram(this)
        watermark.setTexture(1, input1)
        // This matrix is the watermarkTransform that the fragment shader applies to the frame's
        // texture coordinate.
        watermarkTransform.setMatrix(input1.getTransformMatrix())
        for (uniform in uniforms) {
            uniform.apply()
        }
        sourceTexture.setTexture(0, input0)
        transformUniform.setMatrix(input0.getTransformMatrix())
        positionAttribute.bindPointer()
        textureCoordAttribute.bindPointer()
        glDrawArrays(GL_TRIANGLE_STRIP, 0, 4)
        output.finishFrame()
        glDisableVertexAttribArray(positionAttribute.location);
        glDisableVertexAttribArray(textureCoordAttribute.location);
        return true
    }

    /**
     * Never reports a no-op; RenderPipeline decides whether to blend based on whether a watermark
     * is set.
     */
    override val isNoOp: Boolean
        get() = false

    /**
     * Property initializers run in declaration order before the init block, so both uniforms exist
     * by the time linkProgram runs.
     */
    private val watermark = SamplerUniform("watermark")
    private val watermarkTransform = Mat4Uniform("watermarkTransform")

    init {
        Programs.linkProgram(this, WatermarkFilter::class)
    }
}
