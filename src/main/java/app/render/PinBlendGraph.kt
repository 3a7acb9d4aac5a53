/*
 * Blends one source texture over a background texture in a single pass, serving as a Scene and as
 * the ShaderSource for its own program. createInstance links the shaders; setColor supplies the
 * background and setArray the source transform, while every other setter ignores its input. setup
 * takes the first source from the factory, binds both textures and transforms and draws a
 * four-vertex strip into the target. After render deletes the program this object cannot draw
 * again, since only createInstance links, and only for the instance it creates.
 */
package app.render

import android.opengl.GLES20
import app.render.util.GlColor
import timber.log.Timber
import app.render.util.VertexFormat
import app.render.api.Scene
import app.render.gl.Attribute
import app.render.gl.Mat4Uniform
import app.render.gl.Programs
import app.render.gl.SamplerUniform
import app.render.gl.ShaderSource
import app.video.decoder.GlTexture
import app.video.decoder.RenderTarget
import app.video.decoder.TextureSource

class PinBlendGraph : Scene, ShaderSource {

    companion object Factory {

        /**
         * A new instance is always uninitialized, so every call links a fresh program.
         */
        fun createInstance() = PinBlendGraph().also { instance ->

            if (instance.initialized == false) {
                Programs.linkProgram(instance, PinBlendGraph::class)
                instance.initialized = true
            }
        }
    }

    private var initialized = false

    /**
     * Passes each clip-space vertex through as screenCoordinate, where both fragment transforms
     * start.
     */
    private val vertexShader = """
attribute vec4 position;
varying vec4 screenCoordinate;
void main()
{
    screenCoordinate = position;
    gl_Position = position;
}"""

    /**
     * step(0, v) - step(1, v) is 1 only for 0 <= v < 1, so outside that box the source is forced
     * to all zeros and mix returns pure background; inside, source alpha weights the blend, e.g. a
     * = 0.25 keeps 75% of the background color.
     */
    private val fragmentShader = """
lowp float insideBox(highp vec2 v, highp vec2 bottomLeft, highp vec2 topRight)
{
    lowp vec2 s = step(bottomLeft, v) - step(topRight, v);
    return s.x * s.y;
}

uniform highp mat4 pin0Transform;
uniform sampler2D pin0;

lowp vec4 getPin0(highp vec4 textureCoordinate)
{
    highp vec2 pos = (pin0Transform * textureCoordinate).xy;
    lowp vec4 color = texture2D(pin0, pos);
    lowp float alpha = insideBox(pos, vec2(0.), vec2(1.));

    color.a = min(color.a, alpha);
    color.r = min(color.r, alpha);
    color.g = min(color.g, alpha);
    color.b = min(color.b, alpha);
    return color;
}

uniform highp mat4 backgroundTransform;
uniform sampler2D background;

lowp vec4 getBackground(highp vec4 screenCoordinate)
{
    return texture2D(background, (backgroundTransform * screenCoordinate).xy);
}

varying highp vec4 screenCoordinate;
uniform highp mat4 sourceImageTransform;

void main()
{
    lowp vec4 backgroundColor = getBackground(screenCoordinate);
    lowp vec4 result = getPin0(sourceImageTransform * screenCoordinate);

    gl_FragColor = mix(backgroundColor, result,result.a);
}"""

    override fun vertexSource() = vertexShader
    override fun fragmentSource() = fragmentShader

    private val positionAttribute = Attribute.create("position", VertexFormat.quadVertices())

    private val pin0Texture = SamplerUniform("pin0")
    private val pin0Transform = Mat4Uniform("pin0Transform")

    private val backgroundTexture = SamplerUniform("background")
    private val backgroundTransform = Mat4Uniform("backgroundTransform")

    private val sourceTransform = Mat4Uniform("sourceImageTransform")

    var backgroundImage: GlTexture? = null

    /**
     * This and the setters down to setLong accept input and discard it.
     */
    override fun setSize(width: Float, height: Float) {
    }

    override fun resize(width: Int, height: Int) {
    }

    override fun setFloat(value: Float) {
    }

    override fun setFloats(floats: FloatArray) {
    }

    override fun setVec2(x: Float, y: Float) {
    }

    override fun setAngle(angle: Float) {
    }

    override fun setScissor(x: Int, y: Int, w: Int, h: Int) {
    }

    override fun setRadius(radius: Float) {
    }

    override fun setBounds(x0: Int, y0: Int, x1: Int, y1: Int) {
    }

    override fun setHeight(height: Float) {
    }

    override fun setWidth(width: Float) {
    }

    override fun setDepth(depth: Float) {

    }

    override fun setOffset(x: Float, y: Float) {
    }

    override fun setViewport(x: Int, y: Int, w: Int, h: Int) {
    }

    override fun setRect(x: Int, y: Int, w: Int, h: Int) {
    }

    override fun setLong(value: Long) {
    }

    /**
     * Stored in the uniform object; setup calls applyMatrix on it each draw.
     */
    override fun setArray(array: FloatArray) {
        sourceTransform.setMatrix(array)
    }

    override fun setColor(texture: GlTexture) {
        backgroundImage = texture
    }

    override fun setup(
        factory: ((String, Int) -> TextureSource?)?,
        target: RenderTarget
    ) {

        // Draws only when the factory yields a first source; otherwise not even the clear runs.
        factory?.invoke("", 1)?.get(0)?.let { nextSource ->

            target.bind()
            GlColor.clear(0xff0000ff.toInt())
            Programs.useProgram(this)

            // Separate units, 0 and 1, keep both samplers bound for the same draw.
            backgroundTexture.setTexture(0, backgroundImage)

            // Without a background texture the upload is skipped, so the uniform keeps the value
            // it last held in this program.
            backgroundImage?.getTransformMatrix()?.let { backgroundTransform.uploadMatrix(it) }

            sourceTransform.applyMatrix()

            pin0Texture.setTexture(1, nextSource)
            // In the shader this transform applies after sourceImageTransform.
            pin0Transform.uploadMatrix(nextSource.getTransformMatrix())

            positionAttribute.bindPointer()

            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4)

            target.finishFrame()

            // Disabled after finishFrame so the next program does not inherit this attribute
            // array.
            GLES20.glDisableVertexAttribArray(positionAttribute.location)

            Timber.v("finish drawing EmptyGraph")
        }
    }

    override fun render() {
        Programs.deleteProgram(this)
        initialized = false
    }
}
