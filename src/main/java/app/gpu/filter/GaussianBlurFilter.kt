/*
 * Blurs a texture along one axis with a nine-tap shader. The vertex shader places the samples at
 * -4 to +4 steps of (texelWidthOffset, texelHeightOffset) around each coordinate. The fragment
 * shader weights them symmetrically, from 0.05 at the ends to 0.18 at the centre; the weights sum
 * to 1.0, so overall brightness is kept, and alpha comes from the unshifted sample. Callers set
 * direction and strength, and updateSize turns them into the step uniforms using the input's pixel
 * size.
 */
package app.gpu.filter

import app.render.gl.FloatUniform
import app.render.gl.Programs
import app.video.decoder.GlTexture

class GaussianBlurFilter : ShaderFilter(
    vertexShader = """
        attribute highp vec4 position;
        attribute highp vec4 inputTextureCoordinate;

        const int GAUSSIAN_SAMPLES = 9;

        uniform highp float texelWidthOffset;
        uniform highp float texelHeightOffset;

        varying highp vec2 textureCoordinate;
        varying highp vec2 blurCoordinates[GAUSSIAN_SAMPLES];

        void main()
        {
            gl_Position = position;
            textureCoordinate = inputTextureCoordinate.xy;

            // Calculate the positions for the blur
            int multiplier = 0;
            vec2 blurStep;
            vec2 singleStepOffset = vec2(texelWidthOffset, texelHeightOffset);

            for (int i = 0; i < GAUSSIAN_SAMPLES; i++)
            {
        		multiplier = (i - ((GAUSSIAN_SAMPLES - 1) / 2));
                // Blur in x (horizontal)
                blurStep = float(multiplier) * singleStepOffset;
                blurCoordinates[i] = inputTextureCoordinate.xy + blurStep;
            }
        }
    """.trimIndent(),
    fragmentShader = """
        uniform sampler2D source;

        lowp vec4 getSampler(highp vec4 textureCoordinate){
            return texture2D(source, textureCoordinate.xy);
        }

        const lowp int GAUSSIAN_SAMPLES = 9;

        varying highp vec2 textureCoordinate;
        varying highp vec2 blurCoordinates[GAUSSIAN_SAMPLES];

        uniform mediump vec2 lowerLeft;
        uniform mediump vec2 upperRight;

        void main()
        {
            lowp vec4 fragColor=texture2D(source,textureCoordinate);

            lowp vec3 sum = vec3(0.0);
            sum += texture2D(source, blurCoordinates[0]).rgb * 0.05;
            sum += texture2D(source, blurCoordinates[1]).rgb * 0.09;
            sum += texture2D(source, blurCoordinates[2]).rgb * 0.12;
            sum += texture2D(source, blurCoordinates[3]).rgb * 0.15;
            sum += texture2D(source, blurCoordinates[4]).rgb * 0.18;
            sum += texture2D(source, blurCoordinates[5]).rgb * 0.15;
            sum += texture2D(source, blurCoordinates[6]).rgb * 0.12;
            sum += texture2D(source, blurCoordinates[7]).rgb * 0.09;
            sum += texture2D(source, blurCoordinates[8]).rgb * 0.05;

        	gl_FragColor = vec4(sum,fragColor.a);
        }
    """.trimIndent()
) {
    // Step between neighbouring samples in texture coordinates. Both start at zero, which puts all
    // nine samples on the same spot.
    private val texelWidthOffset = FloatUniform.create("texelWidthOffset", 0.0f)
    private val texelHeightOffset = FloatUniform.create("texelHeightOffset", 0.0f)

    // Always reports work to do, whatever strength is.
    override val isNoOp: Boolean
        get() = false

    // Spacing of the samples in pixels. With strength 2 on a 1000-pixel-wide input the step is
    // 0.002, so the outermost samples sit 8 pixels from the centre.
    var strength = 0.0f
    // 1 blurs horizontally and 0 vertically. updateSize ignores any other value and leaves the
    // previous offsets in place.
    var direction = 1

    init {
        Programs.linkProgram(this, GaussianBlurFilter::class)
    }

    override fun updateSize(input: GlTexture) {
        val width = input.width
        val height = input.height
        // Only the axis being blurred gets a nonzero step, and the other offset is reset to zero
        // so the pass stays one-dimensional.
        if (direction == 1) {
            texelWidthOffset.setValue(strength / width)
            texelHeightOffset.setValue(0.0f)
        } else if (direction == 0) {
            texelWidthOffset.setValue(0.0f)
            texelHeightOffset.setValue(strength / height)
        }
    }
}
