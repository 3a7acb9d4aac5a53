package app.gpu.filter

import android.graphics.Color
import android.opengl.GLES20
import app.render.gl.Attribute
import app.render.gl.Mat4Uniform
import app.render.gl.Programs
import app.render.gl.SamplerUniform
import app.render.gl.ShaderSource
import app.render.gl.Uniform
import app.render.util.GlColor
import app.render.util.VertexFormat
import app.video.decoder.GlTexture
import app.video.decoder.RenderTarget

/**
 * Class that provides common functionality to apply a shader operation within the render pipeline
 */
abstract class ShaderFilter(
    val vertexShader: String,
    val fragmentShader: String
) : ShaderSource {
    val positionAttribute = Attribute.create("position", VertexFormat.quadVertices())
    /**
     * The four corners follow triangle-strip order and must match the order of the position quad.
     */
    val textureCoordAttribute = Attribute.create("inputTextureCoordinate", floatArrayOf(
        0f, 0f,
        1f, 0f,
        0f, 1f,
        1f, 1f
    ))

    val sourceTexture = SamplerUniform("source")
    val transformUniform = Mat4Uniform("transform")

    // Collects every uniform declared as a field on the concrete filter class
    private val uniformsLazy: Lazy<List<Uniform>> = lazy {
        // This reads declaredFields of the concrete class only, so the base sampler and transform
        // are set separately in draw. It is lazy because subclass fields are not yet set while
        // this constructor runs.
        this::class.java.declaredFields.filter {
            Uniform::class.java.isAssignableFrom(it.type)
        }.mapNotNull {
            it.isAccessible = true
            it.get(this) as? Uniform
        }
    }

    init {
        Programs.linkProgram(this, ShaderFilter::class)
    }

    internal val uniforms: List<Uniform>
        get() = uniformsLazy.value

    /**
     * Whether the filter operation is a no-op, it does not do anything.
     * In this case it may simply be skipped.
     */
    abstract val isNoOp: Boolean

    override fun vertexSource(): String = vertexShader

    override fun fragmentSource(): String = fragmentShader

    fun destroy() {
        Programs.deleteProgram(this)
    }

    open fun updateSize(input: GlTexture) {}

    /**
     * Applies the filter operation on the inputTexture and writes the result to [output]
     */
    fun draw(output: RenderTarget, input: GlTexture): Boolean {
        // Returning false tells the caller that output was not written.
        if (isNoOp) {
            return false
        }

        // bind the texture to frame buffer
        output.bind()
        GlColor.clear(Color.GREEN)

        // The program must be current before any uniform is uploaded, because glUniform calls
        // affect the program in use.
        Programs.useProgram(this)
        // This runs before the uniforms are applied so the size values uploaded come from this
        // input.
        updateSize(input)
        uniforms.forEach {
            it.apply()
        }

        sourceTexture.setTexture(0, input)
        transformUniform.uploadMatrix(input.getTransformMatrix())

        positionAttribute.bindPointer()
        textureCoordAttribute.bindPointer()

        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4)
        output.finishFrame()

        // Disabling the arrays stops later draws with other programs from reading these pointers.
        GLES20.glDisableVertexAttribArray(positionAttribute.location)
        GLES20.glDisableVertexAttribArray(textureCoordAttribute.location)
        return true
    }
}
