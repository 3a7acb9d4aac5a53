/*
 * Runs one pass that sharpens with a four-neighbour kernel, then applies tint and warmth white
 * balance, highlight and shadow curves, and a vignette. The vertex shader derives neighbour
 * coordinates from step factors that updateSize sets from the input size. ShaderFilter.draw calls
 * updateSize after useProgram and before applying uniforms, so the new steps reach the shader in
 * the same draw. Six slider values go through AdjustMapping, and the pass is skipped when none
 * reports a change.
 */
package app.gpu.filter

import app.render.gl.FloatMapper
import app.render.gl.FloatUniform
import app.render.gl.Programs
import app.video.decoder.GlTexture

/**
 * The steps are 1/width and 1/height, so the four neighbours sit one texel away. Center weight
 * 1+4s minus four edge weights s sums to 1, so flat areas keep their colour: with s = 0.5, a
 * uniform colour c gives 3c - 2c = c.
 */
private const val SHARPEN_ADJUST_VERTEX_SHADER = """
attribute highp vec4 position;
attribute highp vec4 inputTextureCoordinate;

uniform lowp float imageWidthFactor;
uniform lowp float imageHeightFactor;
uniform lowp float sharpness;

varying highp vec2 positionV;
varying highp vec4 textureCoordinate;
varying highp vec4 leftTextureCoordinate;
varying highp vec4 rightTextureCoordinate;
varying highp vec4 topTextureCoordinate;
varying highp vec4 bottomTextureCoordinate;

varying highp float centerMultiplier;
varying highp float edgeMultiplier;

void main()
{
    gl_Position = position;

    textureCoordinate = inputTextureCoordinate;
    positionV = position.xy;

    mediump vec2 widthStep = vec2(imageWidthFactor, 0.0);
    mediump vec2 heightStep = vec2(0.0, imageHeightFactor);

    leftTextureCoordinate = inputTextureCoordinate - vec4(widthStep,0.,0.);
    rightTextureCoordinate = inputTextureCoordinate + vec4(widthStep,0.,0.);
    topTextureCoordinate = inputTextureCoordinate + vec4(heightStep,0.,0.);
    bottomTextureCoordinate = inputTextureCoordinate - vec4(heightStep,0.,0.);

    centerMultiplier = 1.0 + 4.0 * sharpness;
    edgeMultiplier = sharpness;
}
        """

/**
 * Tint shifts the YIQ Q component by tint*0.05226, clamped to ±0.5226. Temperature mixes toward an
 * overlay blend with warmFilter, and negative values extrapolate away from it. Highlight and
 * shadow curves rescale rgb by an adjusted luminance; with highlights 1 and shadows 0 every term
 * clamps to 0, so colour is unchanged. The vignette runs only when vignette > 0 and darkens by
 * distance of the vertex position from the origin, from 0.35 out to 6 - 4*vignette (2 at full
 * strength).
 */
private const val SHARPEN_ADJUST_FRAGMENT_SHADER = """
precision highp float;

const lowp vec3 warmFilter = vec3(0.93, 0.54, 0.0);
uniform lowp vec2 vignetteCenter;
const lowp vec3 vignetteColor = vec3(0, 0, 0);
const lowp float vignetteStart = 0.35;

const mediump mat3 RGBtoYIQ = mat3(0.299, 0.587, 0.114, 0.596, -0.274, -0.322, 0.212, -0.523, 0.311);
const mediump mat3 YIQtoRGB = mat3(1.0, 0.956, 0.621, 1.0, -0.272, -0.647, 1.0, -1.105, 1.702);
const mediump vec3 luminanceWeighting = vec3(0.3, 0.3, 0.3);

varying highp vec2 positionV;
varying highp vec4 textureCoordinate;
varying highp vec4 leftTextureCoordinate;
varying highp vec4 rightTextureCoordinate;
varying highp vec4 topTextureCoordinate;
varying highp vec4 bottomTextureCoordinate;

varying highp float centerMultiplier;
varying highp float edgeMultiplier;

uniform highp mat4 transform;
uniform highp sampler2D source;

lowp vec4 getSampler(vec4 textureCoordinate){
    return texture2D(source, (transform * textureCoordinate).xy);
}

uniform lowp float temperature;
uniform lowp float tint;

uniform lowp float shadows;
uniform lowp float highlights;

uniform lowp float vignette;

void main()
{
    mediump vec3 centralColor = getSampler(textureCoordinate).rgb;

    mediump vec3 leftColor = getSampler(leftTextureCoordinate).rgb;
    mediump vec3 rightColor = getSampler(rightTextureCoordinate).rgb;
    mediump vec3 topColor = getSampler(topTextureCoordinate).rgb;
    mediump vec3 bottomColor = getSampler(bottomTextureCoordinate).rgb;

    // sharpen
    vec4 result = vec4(
        (centralColor * centerMultiplier -
            (leftColor * edgeMultiplier +
            rightColor * edgeMultiplier +
            topColor * edgeMultiplier +
            bottomColor * edgeMultiplier)),
        getSampler(bottomTextureCoordinate).w);

    // white balance
    mediump vec3 yiq = RGBtoYIQ * result.rgb;
    yiq.b = clamp(yiq.b + tint*0.5226*0.1, -0.5226, 0.5226);
    lowp vec3 rgb = YIQtoRGB * yiq;

    lowp vec3 processed = vec3(
    (rgb.r < 0.5 ? (2.0 * rgb.r * warmFilter.r) : (1.0 - 2.0 * (1.0 - rgb.r) * (1.0 - warmFilter.r))), //adjusting temperature
    (rgb.g < 0.5 ? (2.0 * rgb.g * warmFilter.g) : (1.0 - 2.0 * (1.0 - rgb.g) * (1.0 - warmFilter.g))),
    (rgb.b < 0.5 ? (2.0 * rgb.b * warmFilter.b) : (1.0 - 2.0 * (1.0 - rgb.b) * (1.0 - warmFilter.b))));
    result = vec4(mix(rgb, processed, temperature), result.a);

    // highlights
    mediump float lum1 = dot(result.rgb, luminanceWeighting);
    mediump float shadow1 = clamp((lum1 + (-0.76)*pow(lum1, 2.0)) - lum1, 0.0, 1.0);
    mediump float highlight1 = clamp(
        (1.0 - (pow(1.0-lum1, 1.0/(2.0-highlights)) + (-0.8)*pow(1.0-lum1, 2.0/(2.0-highlights)))) - lum1, -1.0, 0.0);

    lowp vec3 mixed1 = (lum1 + shadow1 + highlight1 ) * (result.rgb / lum1);

    result = vec4(mixed1.rgb, result.a);

    // shadows
    mediump float lum2 = dot(result.rgb, luminanceWeighting);
    mediump float shadow2 = clamp(
        (pow(lum2, 1.0/(shadows+1.0)) + (-0.76)*pow(lum2, 2.0/(shadows+1.0))) - lum2, 0.0, 1.0);
    mediump float highlight2 = clamp((1.0 - (1.0-lum2 + (-0.8)*pow(1.0-lum2, 2.0))) - lum2, -1.0, 0.0);

    lowp vec3 mixed2 = (lum2 + shadow2 + highlight2) * (result.rgb / lum2);

    result = vec4(mixed2.rgb, result.a);

    // vignette
    if (vignette > 0.0) {
        lowp float vignetteEnd = 6.0 - 4.0 * vignette;
        lowp float d = 0.0;
        d = length(positionV);
        lowp float percent = smoothstep(vignetteStart, vignetteEnd, d);
        result = vec4(mix(result.rgb, vignetteColor, percent), result.a);
    }

    gl_FragColor = result;
}
        """

class SharpenAdjustFilter : ShaderFilter(
    SHARPEN_ADJUST_VERTEX_SHADER, SHARPEN_ADJUST_FRAGMENT_SHADER
) {
    val sharpness = FloatUniform("sharpness", 0f, AdjustMapping.SHARPNESS)
    val temperature = FloatUniform("temperature", 0f, AdjustMapping.TEMPERATURE)
    val tint = FloatUniform("tint", 0f, AdjustMapping.TINT)

    val highlights = FloatUniform("highlights", 0f, AdjustMapping.HIGHLIGHTS)
    val shadows = FloatUniform("shadows", 0f, AdjustMapping.SHADOWS)
    val vignette = FloatUniform("vignette", 0f, AdjustMapping.VIGNETTE)

    /**
     * Starts at 1 but is overwritten by updateSize on every draw.
     */
    private val imageWidthFactor = FloatUniform.create("imageWidthFactor", 1f)
    private val imageHeightFactor = FloatUniform.create("imageHeightFactor", 1f)

    enum class AdjustMapping : FloatMapper {
        SHARPNESS {
            override fun map(value: Float): Float {
                // 100 gives 0.5, so the centre weight is 3 and each neighbour weight is 0.5.
                return value / 100f * 0.5f
            }
        },
        TEMPERATURE {
            override fun map(value: Float): Float {
                // maps the slider to a colour temperature around 5000 and back to a shader factor
                val scaled = value / 100
                val neutral = 5000f
                val kelvin = scaled * (if (scaled < 0) 1000 else 2000) + neutral
                // Worked values: 50 gives 6000 and then 0.06, 100 gives 0.12, -50 gives 4500 and
                // then -0.2, and -100 gives -0.4. Cooling is therefore scaled much more steeply
                // than warming.
                return ((kelvin - 5000.0) * (if (kelvin < neutral) 0.0004 else 0.00006)).toFloat()
            }
        },
        TINT {
            override fun map(value: Float): Float {
                // 100 gives 0.5, which shifts Q by about 0.026 in the shader.
                return value / 2f / 100f
            }
        },
        HIGHLIGHTS {
            override fun map(value: Float): Float {
                // Inverted so that slider 0 gives the neutral 1 and 50 gives 0.5.
                return 1 - value / 100
            }
        },
        SHADOWS {
            override fun map(value: Float): Float {
                return value / 100
            }
        },
        VIGNETTE {
            override fun map(value: Float): Float {
                // Slider values of 0 or below leave the shader's vignette branch off.
                return value / 100
            }
        };
    }

    /**
     * The step factors are left out, so a size change alone does not enable the pass.
     */
    override val isNoOp: Boolean
        get() {
            return !sharpness.isChanged() &&
                    !temperature.isChanged() &&
                    !tint.isChanged() &&
                    !highlights.isChanged() &&
                    !shadows.isChanged() &&
                    !vignette.isChanged()
        }

    override fun updateSize(input: GlTexture) {
        // Reciprocal size gives one texel in texture coordinates: a 1920-wide input yields about
        // 0.00052.
        imageWidthFactor.value = 1f / input.width
        imageHeightFactor.value = 1f / input.height
    }

    init {
        Programs.linkProgram(this, SharpenAdjustFilter::class)
    }
}
