/*
 * Draws a four-vertex quad that samples a source image, can recolor it through a lookup-table
 * image, and blends the result over a background texture by the source alpha. create links the
 * shader program. loadUri or loadBitmap fill the lookup texture and switch hasLookup on or off.
 * setColor, setArray and setFloat store the background, the source transform and the intensity,
 * and setup binds all of these and draws. render releases the lookup texture and deletes the
 * program.
 */
package app.gpu.lookup

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.opengl.GLES20
import app.cache.AppState
import app.render.util.GlColor
import timber.log.Timber
import app.render.util.VertexFormat
import app.render.api.Scene
import app.render.gl.Attribute
import app.render.gl.BoolUniform
import app.render.gl.FloatUniform
import app.render.gl.Mat4Uniform
import app.render.gl.Programs
import app.render.gl.SamplerUniform
import app.render.gl.ShaderSource
import app.video.decoder.BitmapTexture
import app.video.decoder.GlTexture
import app.video.decoder.RenderTarget
import app.video.decoder.TextureSource
import java.util.Locale

class LookupFilter : Scene, ShaderSource {
    companion object Factory {
        /**
         * initialized is always false on a freshly built instance, so each call links the program
         * exactly once.
         */
        fun create(): LookupFilter {
            val filter = LookupFilter()
            // Build the shader program once per new instance
            if (!filter.initialized) {
                Programs.linkProgram(filter, LookupFilter::class)
                filter.initialized = true
            }
            return filter
        }
    }

    /**
     * Set by create and cleared by render.
     */
    private var initialized = false
    /**
     * Holds the lookup-table image; loadBitmap creates it lazily and render releases it.
     */
    private var sourceTexture: BitmapTexture? = null
    /**
     * Null until setColor is called, and while it is null no background matrix is uploaded.
     */
    private var background: GlTexture? = null

    /**
     * Passes the raw vertex position on as screenCoordinate, which the fragment stage maps through
     * each texture's matrix.
     */
    override fun vertexSource(): String = """
attribute vec4 position;
varying vec4 screenCoordinate;
void main()
{
    screenCoordinate = position;
    gl_Position = position;
}"""

    /**
     * With a lookup, blue*63 picks two neighbouring tiles in an 8-by-8 grid, red and green place
     * the sample inside each tile with a half-texel inset for a 512-wide image, and the two
     * samples are mixed by the fractional part of blue. For example, blue 0.5 gives 31.5, so tiles
     * (7,3) and (0,4) are mixed half and half. pin0 samples outside the unit box get zero color
     * and alpha, so only the background shows there.
     */
    override fun fragmentSource(): String = """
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

uniform lowp float lookupIntensity;
uniform lowp int hasLookup;

uniform sampler2D lookupTexture;

void main()
{
    lowp vec4 backgroundColor = getBackground(screenCoordinate);
    lowp vec4 result = getPin0(sourceImageTransform * screenCoordinate);

    if (hasLookup == 1) {
        // lookup filter
        highp float blueColor = result.b * 63.0;

        highp vec2 quad1;
        quad1.y = floor(floor(blueColor) / 8.0);
        quad1.x = floor(blueColor) - (quad1.y * 8.0);

        highp vec2 quad2;
        quad2.y = floor(ceil(blueColor) / 8.0);
        quad2.x = ceil(blueColor) - (quad2.y * 8.0);

        highp vec2 texPos1;
        texPos1.x = (quad1.x * 0.125) + 0.5/512.0 + ((0.125 - 1.0/512.0) * result.r);
        texPos1.y = (quad1.y * 0.125) + 0.5/512.0 + ((0.125 - 1.0/512.0) * result.g);

        highp vec2 texPos2;
        texPos2.x = (quad2.x * 0.125) + 0.5/512.0 + ((0.125 - 1.0/512.0) * result.r);
        texPos2.y = (quad2.y * 0.125) + 0.5/512.0 + ((0.125 - 1.0/512.0) * result.g);

        lowp vec4 newColor1 = texture2D(lookupTexture, texPos1);
        lowp vec4 newColor2 = texture2D(lookupTexture, texPos2);

        lowp vec4 newColor = mix(newColor1, newColor2, fract(blueColor));
        result = mix(result, vec4(newColor.rgb, result.w), lookupIntensity);
    }

    gl_FragColor = mix(backgroundColor, result,result.a);
}"""

    private val positionAttribute = Attribute.create("position", VertexFormat.quadVertices())
    private val pin0Texture = SamplerUniform("pin0")
    private val pin0Transform = Mat4Uniform("pin0Transform")
    private val backgroundTexture = SamplerUniform("background")
    private val backgroundTransform = Mat4Uniform("backgroundTransform")
    private val sourceImageTransform = Mat4Uniform("sourceImageTransform")
    private val lookupTexture = SamplerUniform("lookupTexture")
    private val hasLookup = BoolUniform("hasLookup", false)
    /**
     * Starts at 0 and is paired with IntensityMapper, whose division by 100 turns 50 into 0.5.
     */
    private val lookupIntensity = FloatUniform("lookupIntensity", 0f, IntensityMapper)

    override fun setup(factory: ((String, Int) -> TextureSource?)?, target: RenderTarget) {
        // Draws nothing when there is no factory or it yields no source; element 0 of that source
        // becomes the pin0 image.
        val backgroundTex = factory?.invoke("", 1)?.get(0) ?: return

        target.bind()
        GlColor.setColor(Color.BLUE)

        Programs.useProgram(this)

        // Units 0, 1 and 2 are distinct, so the three samplers never share a binding.
        backgroundTexture.setTexture(0, background)
        background?.getTransformMatrix()?.let {
            backgroundTransform.uploadMatrix(it)
        }

        // Pushes the matrix last stored by setArray.
        sourceImageTransform.applyMatrix()

        pin0Texture.setTexture(1, backgroundTex)
        pin0Transform.uploadMatrix(backgroundTex.getTransformMatrix())

        positionAttribute.bindPointer()

        // A null sourceTexture means no bitmap was ever loaded, so hasLookup is false and the
        // shader never samples this unit.
        lookupTexture.setTexture(2, sourceTexture)

        hasLookup.apply()
        lookupIntensity.apply()

        // Four vertices drawn as a triangle strip form the quad.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4)

        target.finishFrame()

        // Disabled after the frame so the attribute array does not stay enabled for later draws.
        GLES20.glDisableVertexAttribArray(positionAttribute.location)

        Timber.v("finish drawing EmptyGraph")
    }

    override fun resize(width: Int, height: Int) {}

    override fun render() {
        sourceTexture?.release()
        Programs.deleteProgram(this)
        initialized = false
    }

    override fun setRect(x: Int, y: Int, w: Int, h: Int) {}

    override fun setLong(value: Long) {}

    override fun setFloats(floats: FloatArray) {}

    /**
     * This matrix maps screen coordinates into the pin0 image space.
     */
    override fun setArray(array: FloatArray) {
        sourceImageTransform.setMatrix(array)
    }

    override fun setColor(texture: GlTexture) {
        this.background = texture
    }

    override fun setBounds(x0: Int, y0: Int, x1: Int, y1: Int) {}

    override fun setWidth(width: Float) {}

    override fun setViewport(x: Int, y: Int, w: Int, h: Int) {}

    override fun setScissor(x: Int, y: Int, w: Int, h: Int) {}

    /**
     * Stores the raw intensity, which is scaled through IntensityMapper.
     */
    override fun setFloat(value: Float) {
        lookupIntensity.setValue(value)
    }

    override fun setAngle(angle: Float) {}

    override fun setDepth(depth: Float) {}

    override fun setOffset(x: Float, y: Float) {}

    override fun setHeight(height: Float) {}

    override fun setSize(width: Float, height: Float) {}

    override fun setVec2(x: Float, y: Float) {}

    override fun setRadius(radius: Float) {}

    /**
     * A null Uri turns the lookup off. Only hierarchical file Uris are decoded, and any other
     * scheme leaves the current lookup as it was.
     */
    fun loadUri(uri: Uri?) {
        if (uri == null) {
            loadBitmap(null)
            return
        }

        if (uri.isHierarchical) {
            when (uri.scheme?.lowercase(Locale.getDefault())) {
                "file" -> {
                    val path = uri.path
                    if (uri.host == "android_asset") {
                        val assetPath = path.substring(1)
                        val bitmap = AppState.application.assets.open(assetPath)
                            .use { BitmapFactory.decodeStream(it) }
                        loadBitmap(bitmap)
                    } else {
                        // A failed decode returns null, which turns the lookup off.
                        loadBitmap(BitmapFactory.decodeFile(path))
                    }
                }

            }
        }
    }

    fun loadBitmap(bitmap: Bitmap?) {
        if (bitmap == null) {
            // Only the shader flag is cleared; the existing texture is kept.
            hasLookup.setValue(false)
        } else {
            hasLookup.setValue(true)

            // The texture is created once and reused for each later bitmap.
            if (sourceTexture == null) {
                sourceTexture = BitmapTexture(true, false)
            }

            sourceTexture?.uploadBitmap(
                bitmap
            )
        }
    }
}
