/*
 * Runs up to three stages on one frame: a blur stage, then rgbShiftFilter, then watermarkFilter.
 * The blur stage is four one-axis blur passes, optionally followed by a composite through
 * colorGrading. Each stage reads from RenderState, which hands out the caller's input first and
 * the two-buffer ring after that. Each stage writes to a target popped off a stack with
 * finalOutput at the bottom, so whichever stage runs last lands in finalOutput. The setters store
 * values either into uniforms of the owned filters or into the flags that decide which stages run.
 */
package app.gpu.filter

import android.opengl.GLES20
import app.render.util.GlColor
import app.render.gl.Programs
import app.video.decoder.BitmapTexture
import app.video.decoder.FrameBufferRing
import app.video.decoder.GlTexture
import app.video.decoder.RenderTarget

class RenderPipeline : ColorGradeSetters {
    val blurFilter = GaussianBlurFilter()
    val colorGrading = TiltShiftFilter()
    val watermarkFilter = WatermarkFilter()
    val rgbShiftFilter = RgbShiftFilter()

    /**
     * The blur stage is off when noise is zero or while setActive(true) is in force.
     */
    val isBlurSkipped: Boolean
        get() = noiseLevel == 0.0f || isProcessing
    /**
     * True when rgbShiftFilter reports a no-op, which skips the RGB shift stage.
     */
    val isRgbShiftActive: Boolean
        get() = rgbShiftFilter.isNoOp
    val hasNoWatermark: Boolean
        get() = watermark == null

    // color grading
    override fun setGamma(gamma: Float) {
        // Each setter forwards its value to one uniform: gamma to centerY, contrast to radius and
        // fade to centerX of colorGrading, and saturation to the shift of rgbShiftFilter.
        colorGrading.centerY.setValue(gamma)
    }

    override fun setContrast(contrast: Float) {
        colorGrading.radius.setValue(contrast)
    }

    override fun setSaturation(saturation: Float) {
        rgbShiftFilter.shift.setValue(saturation)
    }

    override fun setFade(fade: Float) {
        colorGrading.centerX.setValue(fade)
    }

    /**
     * Percentage that scales the two stronger blur passes; at zero it turns the blur stage off.
     */
    var noiseLevel = 0.0f
    override fun setNoise(noise: Float) {
        noiseLevel = noise
    }

    var watermark: BitmapTexture? = null
    var isProcessing = false

    override fun setActive(active: Boolean) {
        isProcessing = active
    }

    val state = RenderState()

    inner class RenderState {
        // Must be assigned before nextInput is called; render sets it at the start of every frame.
        lateinit var input: GlTexture

        // Created on the first frame that needs an intermediate buffer and reused afterwards.
        var pool: FrameBufferRing? = null
        var inputTaken = false
        val outputStack = ArrayList<RenderTarget>()

        // The first call returns the caller's input and every later call returns slot 0 of the
        // ring, so every pass after the first reads from the ring.
        fun nextInput(): GlTexture {
            if (!inputTaken) {
                inputTaken = true
                return input
            }
            return pool!!.get(0)
        }

        // Removes and returns the top of the stack. It throws on an empty stack, so exactly one
        // target must be pushed for each stage that pops.
        fun popOutput(): RenderTarget {
            val output = outputStack.last()
            outputStack.removeAt(outputStack.size - 1)
            return output
        }
    }

    /**
     * Resetting inputTaken and the stack first keeps one frame's state from carrying into the
     * next.
     */
    fun render(input: GlTexture, finalOutput: RenderTarget) {
        state.input = input
        state.inputTaken = false
        state.outputStack.clear()
        // an intermediate buffer is needed for the blur passes, or when both later passes run
        if (!isBlurSkipped || (!isRgbShiftActive && !hasNoWatermark)) {
            val width = input.width
            val height = input.height
            if (state.pool == null) {
                state.pool = FrameBufferRing(2, false)
            }
            // A zero size only throws when the ring is about to be sized; frames that need no ring
            // skip this check.
            if (width == 0 || height == 0) {
                throw IllegalStateException("Can't create transitional frame buffer")
            }
            state.pool!!.resize(width, height)
        }

        // One target per active stage. The blur stage counts once, although it draws four or five
        // times.
        var dynamicOutputCount = 0

        dynamicOutputCount += (if (isBlurSkipped) 0 else 1)
        dynamicOutputCount += (if (isRgbShiftActive) 0 else 1)
        dynamicOutputCount += (if (hasNoWatermark) 0 else 1)

        // outputs are popped in reverse order, so the last active pass renders into finalOutput
        while (dynamicOutputCount > 0) {

            // Example with all three stages on: the stack becomes [finalOutput, ring, ring], so
            // blur and RGB shift pop the ring and the watermark pops finalOutput.
            if (state.outputStack.size == 0) {
                state.outputStack.add(finalOutput)
            } else {
                state.outputStack.add(state.pool!!)
            }

            dynamicOutputCount--
        }

        // The first two passes blur by one pixel on each axis. The next two use 5 * noiseLevel /
        // 100 pixels, so noiseLevel 40 gives a step of 2 pixels.
        if (!isBlurSkipped) {
            blurFilter.direction = 1
            blurFilter.strength = 1.0f
            blurFilter.draw(state.pool!!, state.nextInput())

            blurFilter.direction = 0
            blurFilter.strength = 1.0f
            blurFilter.draw(state.pool!!, state.nextInput())

            blurFilter.direction = 0
            blurFilter.strength = 5.0f * noiseLevel / 100.0f
            blurFilter.draw(state.pool!!, state.nextInput())
            // Without colour grading, the last blur pass writes to the popped target. Otherwise
            // its result stays in the ring and the colour grading pass reads it as input0.
            if (colorGrading.isNoOp) {
                blurFilter.direction = 1
                blurFilter.strength = 5.0f * noiseLevel / 100.0f
                blurFilter.draw(state.popOutput(), state.nextInput())
            } else {
                blurFilter.direction = 1
                blurFilter.strength = 5.0f * noiseLevel / 100.0f
                blurFilter.draw(state.pool!!, state.nextInput())
                val output = state.popOutput()
                val input0 = state.nextInput()
                if (!colorGrading.isNoOp) {
                    output.bind()
                    GlColor.setClearColor(0.5f, 0.0f, 0.5f, 1.0f)
                    Programs.useProgram(colorGrading)
                    // the unblurred input goes to texture unit 3
                    colorGrading.sharpSourceTexture.setTexture(3, input)
                    // The size comes from the blurred ring texture, not from the original input.
                    colorGrading.imageWidth.setValue(input0.width.toFloat())
                    colorGrading.imageHeight.setValue(input0.height.toFloat())
                    // Uniform values are applied after useProgram so they reach the colorGrading
                    // program.
                    for (uniform in colorGrading.uniforms) {
                        uniform.apply()
                    }
                    colorGrading.sourceTexture.setTexture(0, input0)
                    colorGrading.transformUniform.setMatrix(input0.getTransformMatrix())
                    colorGrading.positionAttribute.bindPointer()
                    colorGrading.textureCoordAttribute.bindPointer()
                    GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4)
                    output.finishFrame()
                    // Both attribute arrays are disabled after the draw so they do not stay
                    // enabled for the next program.
                    GLES20.glDisableVertexAttribArray(colorGrading.positionAttribute.location)
                    GLES20.glDisableVertexAttribArray(colorGrading.textureCoordAttribute.location)
                }
            }
        }

        // Reads the blur result when the blur ran, and the caller's input otherwise.
        if (!isRgbShiftActive) {
            rgbShiftFilter.draw(state.popOutput(), state.nextInput())
        }

        // watermark!! holds because hasNoWatermark was just checked to be false.
        if (!hasNoWatermark) {
            watermarkFilter.blendWatermark(state.popOutput(), state.nextInput(), watermark!!)
        }
    }
}
