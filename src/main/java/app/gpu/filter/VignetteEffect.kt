/*
 * Renders a frame through colorFilter and vignetteFilter into a three-buffer output ring. The two
 * are chained through a two-buffer transition ring only when both have work. It can also save the
 * rendered frame once as a PNG when exportPath is set. Only the first texture from the input
 * getter is used. Each setter forwards one value to a uniform on one of the two filters.
 */
package app.gpu.filter

import android.graphics.Bitmap
import android.opengl.GLES20.GL_RGBA
import android.opengl.GLES20.GL_UNSIGNED_BYTE
import android.opengl.GLES20.glReadPixels
import app.video.decoder.FrameBufferRing
import app.video.decoder.GlTexture
import app.video.listener.FrameListener
import java.io.FileOutputStream
import java.nio.IntBuffer

class VignetteEffect : SharpenAdjustSetters, FrameListener {
    val colorFilter = ColorGradeFilter()
    val vignetteFilter = SharpenAdjustFilter()
    var transitionBuffer: FrameBufferRing? = null
    val outputBuffer = FrameBufferRing(3, false)

    override fun renderFrame(drivingInputGetter: (String, Int) -> List<GlTexture>): FrameBufferRing {
        // Throws if the getter returns an empty list.
        val input = drivingInputGetter("", 1)[0]
        val inputWidth = input.width
        val inputHeight = input.height
        // The output ring is resized to the input size on every frame.
        outputBuffer.resize(inputWidth, inputHeight)

        // With both filters active, colorFilter writes to the transition ring and vignetteFilter
        // reads its slot 0. If both are no-ops, no branch draws, and outputBuffer is returned
        // without a draw this frame.
        if (!colorFilter.isNoOp && !vignetteFilter.isNoOp) {
            if (transitionBuffer == null) {
                transitionBuffer = FrameBufferRing(2, false)
            }
            if (inputWidth == 0 || inputHeight == 0) {
                throw IllegalStateException("Can't create transitional frame buffer")
            }
            // The zero-size check above guards only the transition ring.
            transitionBuffer!!.resize(inputWidth, inputHeight)

            colorFilter.draw(transitionBuffer!!, input)
            vignetteFilter.draw(outputBuffer, transitionBuffer!!.get(0))
        } else if (colorFilter.isNoOp) {
            vignetteFilter.draw(outputBuffer, input)
        } else if (vignetteFilter.isNoOp) {
            colorFilter.draw(outputBuffer, input)
        }

        // One-shot export: the path is cleared on each attempt, before the file is opened, even
        // when the size is zero and nothing is written, or the write fails. Pixels are read from
        // whichever framebuffer is bound at this point.
        if (exportPath.isNullOrEmpty().not()) {
            if (inputWidth != 0 && inputHeight != 0) {
                FileOutputStream(exportPath!!.also { exportPath = null }).use {
                    val bitmap: Bitmap? = if (inputWidth != 0 && inputHeight != 0) {
                        // One Int per pixel holds the four RGBA bytes that glReadPixels writes.
                        val pixelsForFile = IntArray(inputWidth * inputHeight)
                        val buffer: IntBuffer = IntBuffer.allocate(inputWidth * inputHeight)
                        glReadPixels(0, 0, inputWidth, inputHeight, GL_RGBA, GL_UNSIGNED_BYTE, buffer)

                        // flip rows: GL reads bottom-up
                        for (y in 0 until inputHeight) {
                            // Row y of the read buffer goes to row height - y - 1; with height 4,
                            // row 0 lands in row 3.
                            System.arraycopy(
                                buffer.array(),
                                y * inputWidth,
                                pixelsForFile,
                                (inputHeight - y - 1) * inputWidth,
                                inputWidth,
                            )
                        }

                        // The Ints are copied without conversion, so the bitmap receives the bytes
                        // in the order GL produced them.
                        Bitmap.createBitmap(inputWidth, inputHeight, Bitmap.Config.ARGB_8888).apply {
                            copyPixelsFromBuffer(IntBuffer.wrap(pixelsForFile))
                        }
                    } else {
                        null
                    }
                    // PNG is lossless, so the quality argument 0 has no effect.
                    bitmap?.compress(Bitmap.CompressFormat.PNG, 0, it)
                }
            }
            exportPath = null
        }

        return outputBuffer
    }

    override fun setSharpness(sharpness: Float) {
        colorFilter.fade.setValue(sharpness)
    }

    override fun setTemperature(temperature: Float) {
        vignetteFilter.tint.setValue(temperature)
    }

    override fun setTint(tint: Float) {
        vignetteFilter.highlights.setValue(tint)
    }

    override fun setHighlights(highlights: Float) {
        colorFilter.noise.setValue(highlights)
    }

    override fun setShadows(shadows: Float) {
        colorFilter.saturation.setValue(shadows)
    }

    override fun setVignette(vignette: Float) {
        vignetteFilter.sharpness.setValue(vignette)
    }

    override fun setImageWidthFactor(imageWidthFactor: Float) {
        vignetteFilter.vignette.setValue(imageWidthFactor)
    }

    override fun setImageHeightFactor(imageHeightFactor: Float) {
        vignetteFilter.temperature.setValue(imageHeightFactor)
    }

    override fun setFactorA(factor: Float) {
        vignetteFilter.shadows.setValue(factor)
    }

    override fun setFactorB(factor: Float) {
        colorFilter.contrast.setValue(factor)
    }

    override fun setFactorC(factor: Float) {
        colorFilter.gamma.setValue(factor)
    }

    /**
     * When non-empty, the next renderFrame writes its frame to this path and then clears it.
     */
    var exportPath: String? = null
}
