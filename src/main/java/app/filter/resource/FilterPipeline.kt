/*
 * Builds and runs a GPU filter graph described by a Workflow. loadResources compiles each node's
 * shaders and registers resources: external inputs by window size, static textures picked by a
 * MIME type guessed from the path, and framebuffer rings that are fixed in size or follow the
 * input or output. setup then runs the workflow steps in order, with the following work for each
 * step: bind its textures, choose a buffer or the final target, set resolution uniforms, draw a
 * four-vertex strip and clear the pins. loadResources must run before setup because inputs is
 * lateinit, and resize supplies the size used by output-fitted buffers and by frame capture.
 */
package app.filter.resource

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.opengl.GLES20.GL_RGBA
import android.opengl.GLES20.GL_TRIANGLE_STRIP
import android.opengl.GLES20.GL_UNSIGNED_BYTE
import android.opengl.GLES20.glDisableVertexAttribArray
import android.opengl.GLES20.glDrawArrays
import android.opengl.GLES20.glReadPixels
import app.cache.ProcessorRegistry
import app.workflow.json.Workflow
import app.render.api.Scene
import app.render.gl.Programs
import app.util.AssetFiles
import app.render.util.GlColor
import app.video.decoder.BitmapTexture
import app.video.decoder.FrameBufferRing
import app.video.decoder.TextureSource
import app.video.decoder.MediaPlayerTexture
import app.video.decoder.RenderTarget
import app.video.decoder.SurfaceVideoTexture
import app.video.decoder.GlTexture
import java.io.File
import java.net.URLConnection
import java.nio.IntBuffer

class FilterPipeline(
    val entity: Workflow,
    private val useGpuLoader: Boolean
) : Scene {
    /**
     * setup reads pixels back only while this is true, and resets it to false after all steps have
     * run.
     */
    private var captureFrame = false

    /**
     * Set only by resize and 0 until then, which also turns off frame capture in setup.
     */
    private var width: Int = 0
    private var height: Int = 0

    /**
     * Size of the last frame the setup factory returned; fitToInput buffers are resized to it.
     */
    private var inputWidth: Int = 0
    private var inputHeight: Int = 0

    /**
     * Supplies loaders keyed by file extension for static resources that are neither image nor
     * video.
     */
    private val loaders = ProcessorRegistry()

    /**
     * A duplicate node id replaces the earlier entry here, but both programs stay in nodes.
     */
    private val nodesById = LinkedHashMap<String, ShaderProgram>()

    /**
     * Every created program in workflow order; the Scene setters iterate this list.
     */
    private val nodes = ArrayList<ShaderProgram>()

    /**
     * Static textures and buffer rings by resource id; "input" resources are kept only in
     * inputValues.
     */
    private val resources = LinkedHashMap<String, TextureSource>()

    /**
     * Only "buffer" resources get a binding, which tells setup how to size the buffer before each
     * step.
     */
    private val outputBindings = LinkedHashMap<String, OutputBinding>()

    /**
     * Window size per input resource id, passed to the setup factory together with the id.
     */
    private val inputValues = LinkedHashMap<String, Int>()

    /**
     * Snapshot of resources taken at the end of loadResources; reading it earlier throws.
     */
    private lateinit var inputs: List<TextureSource>

    /**
     * This and the following Scene setters forward the same value to every node in creation order,
     * and do nothing when no nodes are loaded.
     */
    override fun setDepth(depth: Float) {
        for (shader in nodes) {
            shader.setDepth(depth)
        }
    }

    override fun setRect(x: Int, y: Int, w: Int, h: Int) {
        for (shader in nodes) {
            shader.setRect(x, y, w, h)
        }
    }

    override fun setScissor(x: Int, y: Int, w: Int, h: Int) {
        for (shader in nodes) {
            shader.setScissor(x, y, w, h)
        }
    }

    override fun setViewport(x: Int, y: Int, w: Int, h: Int) {
        for (shader in nodes) {
            shader.setViewport(x, y, w, h)
        }
    }

    override fun setBounds(x0: Int, y0: Int, x1: Int, y1: Int) {
        for (shader in nodes) {
            shader.setBounds(x0, y0, x1, y1)
        }
    }

    override fun setWidth(width: Float) {
        for (shader in nodes) {
            shader.setWidth(width)
        }
    }

    override fun setHeight(height: Float) {
        for (shader in nodes) {
            shader.setHeight(height)
        }
    }

    override fun setSize(width: Float, height: Float) {
        for (shader in nodes) {
            shader.setSize(width, height)
        }
    }

    override fun setOffset(x: Float, y: Float) {
        for (shader in nodes) {
            shader.setOffset(x, y)
        }
    }

    override fun setVec2(x: Float, y: Float) {
        for (shader in nodes) {
            shader.setVec2(x, y)
        }
    }

    override fun setFloat(value: Float) {
        for (shader in nodes) {
            shader.setFloat(value)
        }
    }

    override fun setArray(array: FloatArray) {
        for (shader in nodes) {
            shader.setArray(array)
        }
    }

    override fun setFloats(floats: FloatArray) {
        for (shader in nodes) {
            shader.setFloats(floats)
        }
    }

    override fun setAngle(angle: Float) {
        for (shader in nodes) {
            shader.setAngle(angle)
        }
    }

    override fun setRadius(radius: Float) {
        for (shader in nodes) {
            shader.setRadius(radius)
        }
    }

    override fun setColor(texture: GlTexture) {
        for (shader in nodes) {
            shader.setColor(texture)
        }
    }

    override fun setLong(value: Long) {
        for (shader in nodes) {
            shader.setLong(value)
        }
    }

    /**
     * Reads both sources relative to the workflow's base folder and creates the GL handles, so a
     * current GL context is needed.
     */
    private fun createNodes() {
        for (node in entity.nodes) {
            val fragmentSource = AssetFiles.readText(entity.baseFolder, node.fragment)
            val vertexSource = AssetFiles.readText(entity.baseFolder, node.vertex)
            val shaderProgram = ShaderProgram(fragmentSource, vertexSource, node)
            shaderProgram.createHandles()
            nodesById[node.id] = shaderProgram
            nodes += shaderProgram
        }
    }

    /**
     * Nodes are created before any resource. Resource types other than "input", "static" and
     * "buffer" are skipped without error.
     */
    fun loadResources() {
        createNodes()
        for (resource in entity.resources) {
            when (resource.type) {
                "input" -> {
                    inputValues[resource.id] = resource.windowSize
                }
                "static" -> {
                    // For example, "clip.mp4" usually guesses a "video/..." type, while an unknown
                    // extension yields null, which becomes "" and goes to the external loader.
                    val mime = URLConnection.guessContentTypeFromName(resource.path) ?: ""
                    val shader = when {
                        mime.contains("image") -> {
                            createBitmapStatic(resource.path, resource.windowSize, resource.mipmap)
                        }
                        mime.contains("video") -> {
                            createVideoStatic(resource.path, resource.windowSize, resource.mipmap)
                        }
                        else -> {
                            createExternalStatic(resource.path, resource.windowSize, resource.mipmap)
                        }
                    }
                    // Only the external path can give null, either because no loader exists for
                    // the extension or because the loader returned none; loading then stops with
                    // an exception.
                    if (shader != null) {
                        resources[resource.id] = shader
                    } else {
                        throw Exception("can't create static resource ${resource.path}")
                    }
                }
                "buffer" -> {
                    // a size of 0 follows the input, -1 follows the output
                    val fitToInput = resource.width == 0 || resource.height == 0
                    // Both flags can hold: with width 0 and height -1, setup checks fitToInput
                    // first, so the input size wins.
                    val fitToOutput = resource.width == -1 || resource.height == -1
                    val buffer = FrameBufferRing(resource.windowSize, resource.mipmap)
                    // Fixed buffers are sized once here, while fitted ones are resized in setup
                    // before each step that writes to them.
                    if (!fitToInput && !fitToOutput) {
                        buffer.resize(resource.width, resource.height)
                    }
                    resources[resource.id] = buffer
                    outputBindings[resource.id] = OutputBinding(buffer, fitToInput, fitToOutput)
                }
            }
        }
        // Holds static textures and buffers in declaration order; setup calls update on them
        // before the steps and prepare after.
        inputs = resources.values.toList()
    }

    /**
     * Decodes the file resolved against the base folder and uploads it to a texture that takes
     * ownership of the bitmap.
     */
    fun createBitmapStatic(path: String, windowSize: Int, mipmap: Boolean): TextureSource {
        val canonicalPath = File(entity.baseFolder, path).canonicalPath
        val bitmap = BitmapFactory.decodeFile(canonicalPath)
        return BitmapTexture(ownsSource = true, mipmap = mipmap).apply {
            uploadBitmap(bitmap)
        }
    }

    /**
     * useGpuLoader selects MediaPlayerTexture; otherwise SurfaceVideoTexture is used. Both receive
     * the base folder and relative path.
     */
    fun createVideoStatic(path: String, windowSize: Int, mipmap: Boolean): TextureSource {
        return if (useGpuLoader) {
            MediaPlayerTexture.create(entity.baseFolder, path, mipmap)
        } else {
            SurfaceVideoTexture.create(entity.baseFolder, path, mipmap)
        }
    }

    private fun createExternalStatic(path: String, windowSize: Int, mipmap: Boolean): TextureSource? {
        val canonicalPath = File(entity.baseFolder, path).canonicalPath
        // The extension without its dot is the loader key, e.g. "grade.cube" gives "cube".
        val key = File(path).extension
        return loaders.obtain(key)?.createShader(canonicalPath, windowSize, mipmap)
    }

    /**
     * Binds every node's handles, then calls release on each registered resource and on each
     * buffer ring, which is also listed in resources.
     */
    override fun render() {
        for (shader in nodesById.values) {
            shader.bindHandles()
        }
        for (resource in resources.values) {
            resource.release()
        }
        for ((_, resource) in outputBindings) {
            resource.frameBuffer.release()
        }
    }

    /**
     * Only records the size; fitToOutput buffers pick it up at their next step in setup.
     */
    override fun resize(width: Int, height: Int) {
        this.width = width
        this.height = height
    }

    override fun setup(factory: ((String, Int) -> TextureSource?)?, target: RenderTarget) {
        for (input in inputs) {
            input.update()
        }
        for (step in entity.workflow) {
            // A step naming an unknown node is skipped entirely.
            val shader = nodesById[step.node] ?: continue
            for (i in step.inputs) {
                var mediaInput: TextureSource? = null
                // Present only for "input" resources, so the factory is asked only about those
                // ids.
                val inputInfo = inputValues[i.resource]
                if (inputInfo != null && factory != null) {
                    val input = factory(i.resource, inputInfo)
                    if (input != null) {
                        mediaInput = input
                        // These sizes persist across steps. A later fitToInput buffer uses the
                        // last frame factory returned, or 0×0 if none came.
                        inputWidth = input.width
                        inputHeight = input.height
                    }
                }
                // i.index picks which texture of the source feeds this pin.
                val texture = mediaInput?.get(i.index)
                if (texture != null) shader.setPinInput(i.pin, texture)
            }
            var output: RenderTarget?
            val outputBinding = outputBindings[step.output]
            // A step whose output id is not a buffer draws straight into target.
            if (outputBinding != null) {
                if (outputBinding.fitToInput) {
                    outputBinding.frameBuffer.resize(inputWidth, inputHeight)
                } else if (outputBinding.fitToOutput) {
                    outputBinding.frameBuffer.resize(width, height)
                }
                output = outputBinding.frameBuffer
            } else output = target
            // Second pass binds static and buffer resources by id; ids absent from resources are
            // skipped.
            for (i in step.inputs) {
                val resource = resources[i.resource] ?: continue
                val texture = resource.get(i.index)
                if (texture != null)
                    shader.setPinInput(i.pin, texture)
            }
            // targetResolution always carries the final target size, even when drawing into a
            // buffer, while resolution below carries the actual output size. For example, a
            // 1920×1080 target with a 960×540 buffer gives (1920,1080,0,0) and (960,540,0,0).
            val targetWidth = target.width
            val targetHeight = target.height
            shader.targetResolution?.apply {
                setComponent(0, targetWidth.toFloat())
                setComponent(1, targetHeight.toFloat())
                setComponent(2, 0f)
                setComponent(3, 0f)
            }
            output.bind()
            // Clears the freshly bound output so nothing from a previous frame shows through.
            GlColor.clear(0xFFFF0000.toInt())
            // The program must be current before any uniform or texture below is uploaded.
            Programs.useProgram(shader)
            shader.resolution?.apply {
                setComponent(0, output.width.toFloat())
                setComponent(1, output.height.toFloat())
                setComponent(2, 0f)
                setComponent(3, 0f)
            }
            for (uniform in shader.uniforms) {
                uniform.apply()
            }
            // The background always uses texture unit 0. Pin units come from each binding's
            // index.
            shader.background?.setTexture(0, shader.backgroundImage)
            shader.backgroundImage?.getTransformMatrix()?.let {
                shader.backgroundTransform?.uploadMatrix(it)
            }
            shader.sourceImageTransform?.applyMatrix()
            shader.inverseSourceImageTransform?.applyMatrix()
            // Only pins listed in uniformNames that also have both a pin input and a binding are
            // uploaded; other pins are ignored.
            for (pin in shader.uniformNames) {
                val cl = shader.pinInputs[pin] ?: continue
                val handleMap = shader.bindings[pin] ?: continue
                handleMap.nameHandle.setTexture(handleMap.index, cl)
                handleMap.transformHandle.uploadMatrix(cl.getTransformMatrix())
                handleMap.sizeHandle?.apply {
                    setComponent(0, cl.width.toFloat())
                    setComponent(1, cl.height.toFloat())
                    apply()
                }
            }
            shader.position.bindPointer()
            // Four vertices as a triangle strip cover the output with one quad.
            glDrawArrays(GL_TRIANGLE_STRIP, 0, 4)
            output.finishFrame()
            glDisableVertexAttribArray(shader.position.location)
            // Cleared so the next step or frame never reuses this step's textures.
            shader.pinInputs.clear()
            // Readback uses the resize size, not the output size of this step.
            if (captureFrame && width != 0 && height != 0) {
                val intArray = IntArray(width * height)
                val intBuffer = IntBuffer.allocate(intArray.size)
                glReadPixels(0, 0, width, height, GL_RGBA, GL_UNSIGNED_BYTE, intBuffer)
                val pixels = intBuffer.array()
                // GL rows run bottom-up, so flip them vertically
                for (i in 0 until height) {
                    // For example, with height 4, source row 0 lands in row 3 and row 3 in row 0.
                    System.arraycopy(pixels, i * width, intArray, (height - i - 1) * width, width)
                }
                val bitmap =
                    Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
                bitmap.copyPixelsFromBuffer(IntBuffer.wrap(intArray))
            }
        }
        // prepare runs once after all steps, in the same order as update.
        for (input in inputs) {
            input.prepare()
        }
        captureFrame = false
    }

    class OutputBinding(
            val frameBuffer: FrameBufferRing,
            val fitToInput: Boolean,
            val fitToOutput: Boolean
    )
}
