package app.gpu.filter

import app.render.gl.FloatMapper
import app.render.gl.FloatUniform
import app.render.gl.Programs
import app.render.gl.SamplerUniform

private const val TILT_SHIFT_VERTEX_SHADER = """
attribute vec4 position;
attribute vec4 inputTextureCoordinate;
attribute vec4 inputTextureCoordinate2;

varying vec2 textureCoordinate;

void main() {
    gl_Position = position;
    textureCoordinate = inputTextureCoordinate.xy;
}
"""

/**
 * Samples the sharp and blurred images at the same point and blends them by distance from the
 * centre. Pixels within 30% of the radius stay sharp, pixels beyond the radius are fully blurred,
 * and smoothstep blends the band between.
 */
private const val TILT_SHIFT_FRAGMENT_SHADER = """
varying highp vec2 textureCoordinate;

uniform sampler2D source;
uniform sampler2D inputImageTexture2;

uniform highp float centerX;
uniform highp float centerY;
uniform highp float radius;
uniform highp float width;
uniform highp float height;

void main()
{
    highp vec4 sharpImageColor = texture2D(inputImageTexture2, textureCoordinate);
    highp vec4 blurredImageColor = texture2D(source, textureCoordinate);

    highp float blurIntensity = 0.0;
    highp float dx = (textureCoordinate.x - centerX) * width;
    highp float dy = (textureCoordinate.y -centerY) * height;
    highp float distance = sqrt(dx*dx + dy*dy);
    lowp float absoluteRadius =  radius * width;

//    if (distance <= (radius * width * 0.3)) {
//        blurIntensity = 0.0;
//        gl_FragColor = sharpImageColor;
//    } else if (distance <= (radius * width)) {
//        blurIntensity = smoothstep(1.0, 0.0, (radius * width - distance) / (radius * width * 0.7));
//        gl_FragColor = vec4(1.,0.,0.,0.);
//    } else {
//        blurIntensity = 1.0;
//        gl_FragColor = blurredImageColor;
//    }

    blurIntensity = smoothstep(absoluteRadius * 0.3, absoluteRadius, distance);
    gl_FragColor = mix(sharpImageColor, blurredImageColor, blurIntensity);
}
"""

/**
 * Blends a sharp texture with the blurred source texture around a focus point, with a soft
 * transition ring. Offsets from the centre are scaled by the width and height uniforms, and the
 * radius is scaled by width alone. So with width 1000 and radius 0.2, the sharp zone ends at 60
 * units and full blur starts at 200. Center and radius come from slider values through
 * TiltShiftMapping.
 */
class TiltShiftFilter : ShaderFilter(
    TILT_SHIFT_VERTEX_SHADER,
    TILT_SHIFT_FRAGMENT_SHADER
) {
    /**
     * Holds the sharp image; the source sampler bound by ShaderFilter.draw supplies the blurred
     * one.
     */
    val sharpSourceTexture = SamplerUniform("inputImageTexture2")

    val radius = FloatUniform("radius", 0f, TiltShiftMapping.RADIUS)
    val centerX = FloatUniform("centerX", 0f, TiltShiftMapping.CENTER_X)
    val centerY = FloatUniform("centerY", 0f, TiltShiftMapping.CENTER_Y)
    val imageWidth = FloatUniform.create("width", 0f)
    val imageHeight = FloatUniform.create("height", 0f)

    enum class TiltShiftMapping : FloatMapper {
        CENTER_X {
            override fun map(value: Float): Float {
                return value / 100
            }
        },
        CENTER_Y {
            override fun map(value: Float): Float {
                // Flipped, so slider 25 gives 0.75 in texture coordinates.
                return 1 - value / 100
            }
        },
        RADIUS {
            override fun map(value: Float): Float {
                return value / 100
            }
        };
    }

    override val isNoOp: Boolean
        get() {
            // Depends on radius alone, so moving the centre without changing the radius leaves the
            // pass skipped.
            return !radius.isChanged()
        }

    init {
        Programs.linkProgram(this, TiltShiftFilter::class)
    }
}
