/*
 * Grades each pixel in one shader pass: gamma, contrast, saturation, a fade curve, then grey
 * noise. Each step works on the result of the one before, so their order matters. Five
 * FloatUniform fields carry slider values through ColorGradeMapping. A slider value of 0 maps to
 * 1, 1, 1, 0 and 0, which leaves the colour unchanged. ShaderFilter collects this class's declared
 * Uniform fields by reflection and applies them in draw, and draw returns false without drawing
 * when isNoOp is true.
 */
package app.gpu.filter

import app.render.gl.FloatMapper
import app.render.gl.FloatUniform
import app.render.gl.Programs

/**
 * Passes position and texture coordinate through unchanged; the fragment shader applies the
 * transform matrix that draw uploads.
 */
private const val COLOR_GRADE_VERTEX_SHADER = """
attribute highp vec4 position;
attribute highp vec4 inputTextureCoordinate;

varying highp vec4 textureCoordinate;

void main() {
    gl_Position = position;

    textureCoordinate = inputTextureCoordinate;
}
"""

/**
 * Fade evaluates a cubic per channel on a 0..255 scale and blends it in by fade: black rises to
 * 63/255 and white falls to about 224/255. Noise adds one random value in [-0.2, 0.2) times noise
 * to all three channels, so the grain is grey and vanishes at noise 0.
 */
private const val COLOR_GRADE_FRAGMENT_SHADER = """
varying highp vec4 textureCoordinate;

uniform highp mat4 transform;
uniform sampler2D source;

lowp vec4 getSampler(highp vec4 textureCoordinate){
    return texture2D(source, (transform * textureCoordinate).xy);
}

uniform lowp float contrast;
uniform lowp float gamma;
uniform lowp float saturation;
uniform lowp float fade;
uniform lowp float lookupIntensity;
uniform lowp float noise;

// Values from "Graphics Shaders: Theory and Practice" by Bailey and Cunningham"
const mediump vec3 luminanceWeighting = vec3(0.2125, 0.7154, 0.0721);

highp float rand(highp vec2 n) {
    return fract(sin(dot(n.xy, vec2(12.9898, 78.233))) * 43758.5453);
}

void main() {
    lowp vec4 textureColor = getSampler(textureCoordinate);
    lowp vec4 result = textureColor;

    // gamma
    result = vec4(pow(result.rgb, vec3(gamma)), result.a);

    // contrast
    result = vec4(((result.rgb - vec3(0.5)) * contrast + vec3(0.5)), result.a);

    // saturation
    lowp float luminance = dot(result.rgb, luminanceWeighting);
    lowp vec3 greyScaleColor = vec3(luminance);

    result = vec4(mix(greyScaleColor, result.rgb, saturation), result.a);

    // fade
    highp float inRed = result.r * 255.0;
    highp float inGreen = result.g * 255.0;
    highp float inBlue = result.b * 255.0;
    highp float outRed = 63.0 + inRed * (-0.176624 + inRed * (0.00777 + inRed * (-0.00001804)));
    highp float outGreen = 63.0 + inGreen * (-0.176624 + inGreen * (0.00777 + inGreen * (-0.00001804)));
    highp float outBlue = 63.0 + inBlue * (-0.176624 + inBlue * (0.00777 + inBlue * (-0.00001804)));
    lowp vec3 outColor = vec3(outRed / 255.0, outGreen / 255.0, outBlue / 255.0);

    result = mix(result, vec4(outColor, result.a), fade);

    // noise
    highp vec2 uv = textureCoordinate.xy * 0.5 + 0.5;
    result.rgb += vec3((rand(vec2(rand(uv.xy), uv.xy * noise)) * 0.2) * 2.0 - 0.2) * noise;

    gl_FragColor = result;
}
"""

class ColorGradeFilter : ShaderFilter(
    COLOR_GRADE_VERTEX_SHADER,
    COLOR_GRADE_FRAGMENT_SHADER
) {

    val contrast = FloatUniform("contrast", 0f, ColorGradeMapping.CONTRAST)
    val saturation = FloatUniform("saturation", 0f, ColorGradeMapping.SATURATION)
    val gamma = FloatUniform("gamma", 0f, ColorGradeMapping.GAMMA)
    val fade = FloatUniform("fade", 0f, ColorGradeMapping.FADE)
    val noise = FloatUniform("noise", 0f, ColorGradeMapping.NOISE)

    enum class ColorGradeMapping : FloatMapper {
        CONTRAST {
            override fun map(value: Float): Float {
                // Slider 100 gives 1.5 and -100 gives 0.5; the shader scales the distance from
                // mid-grey, so 0.8 at 1.5 becomes 0.95.
                return value * 0.5f / 100 + 1f
            }
        },
        SATURATION {
            override fun map(value: Float): Float {
                // -100 gives 0, which is pure luminance grey, and 100 gives 2, which pushes colour
                // away from grey.
                return value / 100 + 1f
            }
        },
        GAMMA {
            override fun map(value: Float): Float {
                // Used as an exponent: 100 gives 0.2, lifting 0.5 to about 0.87, and -100 gives
                // 1.8, darkening mid tones.
                return value / 100 * -0.8f + 1f
            }
        },
        FADE {
            override fun map(value: Float): Float {
                return value / 100
            }
        },
        NOISE {
            override fun map(value: Float): Float {
                return value / 100
            }
        };
    }

    /**
     * A true value makes ShaderFilter.draw return false before it binds the output.
     */
    override val isNoOp: Boolean
        get() {
            return !contrast.isChanged() &&
                    !saturation.isChanged() &&
                    !gamma.isChanged() &&
                    !fade.isChanged() &&
                    !noise.isChanged()
        }

    /**
     * Runs after the uniform fields above are initialised; the superclass init has already linked
     * once with ShaderFilter::class.
     */
    init {
        Programs.linkProgram(this, ColorGradeFilter::class)
    }
}
