/*
 * Splits the red, green and blue channels the way a lens does. Each pixel's coordinate is moved to
 * the -1..1 range, refracted through a flat surface with a slightly different index per channel,
 * and projected back. Each channel is then sampled at its own spot, and alpha is forced to 1. The
 * shift uniform sets the spread; it is given in percent and divided by 100 before it reaches the
 * shader.
 */
package app.gpu.filter

import app.render.gl.FloatMapper
import app.render.gl.FloatUniform
import app.render.gl.Programs

/**
 * At strength 0 all three refractive indices are 0.999, so the channels stay aligned. At strength
 * 1 they become 0.999, 0.985 and 0.97, so blue separates furthest from red.
 */
class RgbShiftFilter : ShaderFilter(
    vertexShader = """
        attribute highp vec4 position;
        attribute highp vec4 inputTextureCoordinate;

        varying highp vec4 textureCoordinate;

        void main() {
            gl_Position = position;

            textureCoordinate = inputTextureCoordinate;
        }
                """.trimIndent(),
    fragmentShader = """
        uniform sampler2D source;
        uniform lowp float shift;
        varying highp vec4 textureCoordinate;

        lowp vec4 getSampler(highp vec2 textureCoordinate){
            return texture2D(source, textureCoordinate.xy);
        }

        highp vec4 rgbShift(highp vec2 uv, highp float strength) {
            highp vec3 refractiveIndex = vec3(0.999, 0.985 + (1. - strength) * 0.014,
                                              0.97 + (1. - strength) * 0.029);
            highp vec2 normalizedTexCoord = vec2(2.0, 2.0) * uv - vec2(1.0, 1.0);
            highp vec3 texVec = vec3(normalizedTexCoord, 1.0);
            highp vec3 normalVec = vec3(0.0, 0.0, -1.0);
            highp vec3 redRefractionVec = refract(texVec, normalVec, refractiveIndex.r);
            highp vec3 greenRefractionVec = refract(texVec, normalVec, refractiveIndex.g);
            highp vec3 blueRefractionVec = refract(texVec, normalVec, refractiveIndex.b);
            highp vec2 redTexCoord =
                ((redRefractionVec / redRefractionVec.z).xy + vec2(1.0, 1.0)) /
                vec2(2.0, 2.0);
            highp vec2 greenTexCoord =
                ((greenRefractionVec / greenRefractionVec.z).xy + vec2(1.0, 1.0)) /
                vec2(2.0, 2.0);
            highp vec2 blueTexCoord =
                ((blueRefractionVec / blueRefractionVec.z).xy + vec2(1.0, 1.0)) /
                vec2(2.0, 2.0);

            return vec4(getSampler(redTexCoord).r,
                        getSampler(greenTexCoord).g,
                        getSampler(blueTexCoord).b, 1.0);
        }

        void main()
        {
            highp vec4 srcColor = rgbShift(textureCoordinate.xy, shift);
            gl_FragColor = srcColor;
        }
                """.trimIndent(),
) {
    // Maps inputs of 0..100 to 0..1, so 50 becomes 0.5.
    private object ShiftScale : FloatMapper {
        override fun map(value: Float): Float {
            return value / 100
        }
    }

    val shift = FloatUniform(
        name = "shift",
        initialValue = 0.0f,
        transform = ShiftScale,
    )

    init {
        Programs.linkProgram(this, RgbShiftFilter::class)
    }

    // Counts as a no-op while shift.isChanged() is false; RenderPipeline uses this to skip the
    // pass and its target.
    override val isNoOp: Boolean
        get() = !shift.isChanged()
}
