/*
 * Holds the per-render parameters of one shader node: optional uniforms, created in createHandles
 * only for the flags set in entity.uniform, plus one UniformBinding per pin. createHandles has to
 * run first, because it creates those uniforms, links the program and binds each pin's locations
 * to the returned handle. After that, the ParamSink setters write incoming values into the
 * uniforms. A setter does nothing when its uniform was never created. Pin textures and the
 * background image are only stored here, in pinInputs and backgroundImage.
 */
package app.filter.resource

import app.util.GlMath
import app.render.util.VertexFormat
import app.render.api.ParamSink
import app.render.gl.Attribute
import app.render.gl.FloatArrayUniform
import app.render.gl.FloatUniform
import app.render.gl.LongUniform
import app.render.gl.Mat4Uniform
import app.render.gl.Programs
import app.render.gl.SamplerUniform
import app.render.gl.ShaderSource
import app.render.gl.Uniform
import app.video.decoder.GlTexture
import app.workflow.json.ShaderNode

/**
 *
 *    説明 :レンダリング時の差し込みパラメータ
 * @param entity 少なくともUniformとPin
 */
class ShaderProgram(
    val primaryLabel: String?,
    val secondaryLabel: String?,
    val entity: ShaderNode
) : ParamSink, ShaderSource {
    /**
     * Every uniform field starts null and stays null unless createHandles sees the matching flag;
     * the setters and the reflective uniforms list both depend on that null.
     */
    var background: SamplerUniform? = null
    var backgroundTransform: Mat4Uniform? = null
    var sourceImageTransform: Mat4Uniform? = null
    var inverseSourceImageTransform: Mat4Uniform? = null
    var resolution: FloatArrayUniform? = null
    var strength: FloatUniform? = null
    var targetResolution: FloatArrayUniform? = null
    var date: FloatArrayUniform? = null
    var time: FloatArrayUniform? = null
    var imageDate: FloatArrayUniform? = null
    var imageTime: FloatArrayUniform? = null
    var timestamp: FloatUniform? = null
    var renderTime: FloatUniform? = null
    var randomSeed: FloatUniform? = null
    var frameIndex: LongUniform? = null
    var cursorPosition: FloatArrayUniform? = null
    var currentGesturePosition: FloatArrayUniform? = null
    var currentGestureScale: FloatUniform? = null
    var totalGesturePosition: FloatArrayUniform? = null
    var totalGestureScale: FloatUniform? = null
    var backgroundImage: GlTexture? = null
    // テクスチャユニットは5番から順に割り当てる
    val bindings = entity.pins.mapIndexed { index, pin ->
        pin.id to UniformBinding(pin, index + 5)
    }.associate { it }

    /**
     * Pin ids in pin order; bindings gives pin i texture unit i + 5, so pins a and b get units 5
     * and 6, and a repeated id keeps its first position but holds the later pin's binding.
     */
    val uniformNames = bindings.keys.toList()
    val position = Attribute.create("position", VertexFormat.quadVertices())

    val pinInputs = mutableMapOf<String, GlTexture>()
    /**
     * 入力値を設定する
     */
    fun setPinInput(pinId : String, input : GlTexture){
        // A second call with the same pin id replaces the texture stored earlier.
        pinInputs.set(pinId, input)
    }

    override fun setColor(texture: GlTexture) {
        backgroundImage = texture
    }

    /**
     * The vertex source comes from secondaryLabel and the fragment source from primaryLabel;
     * either may be null.
     */
    override fun vertexSource(): String? = secondaryLabel

    override fun fragmentSource(): String? = primaryLabel

    // このクラスのUniform型フィールドをリフレクションで集める
    val uniforms : List<Uniform> by lazy{
        // Computed once, on first access: uniform fields still null at that moment are left out
        // for good, so reading this before createHandles gives a list without them.
        this::class.java.declaredFields.filter { Uniform::class.java.isAssignableFrom(it.type) }
            .onEach { it.isAccessible = true }
            .mapNotNull { it.get(this) as? Uniform }
    }

    /**
     * Passes this program to Programs.deleteProgram and binds nothing itself.
     */
    fun bindHandles() {
        Programs.deleteProgram(this)
    }
    fun createHandles() {
        // Each flag creates its uniform with zeroed values: four components for the resolution,
        // date and time vectors, two for the cursor and gesture positions.
        val uniform = entity.uniform.apply {
            if (isBackground) {
                background = SamplerUniform("background")
                backgroundTransform = Mat4Uniform("backgroundTransform")
            }
            if (isSourceImageTransform) {
                sourceImageTransform = Mat4Uniform("sourceImageTransform")
            }
            if (isInverseSourceImageTransform) {
                inverseSourceImageTransform = Mat4Uniform("inverseSourceImageTransform")
            }
            if (isResolution) {
                resolution = FloatArrayUniform("resolution", 0f, 0f, 0f, 0f)
            }
            if (isStrength) {
                strength = FloatUniform("strength", 0f, PercentScaler)
            }
            if (isTargetResolution) {
                targetResolution =
                    FloatArrayUniform("targetResolution", 0f, 0f, 0f, 0f)
            }
            if (isDate) {
                date = FloatArrayUniform("date", 0f, 0f, 0f, 0f)
            }
            if (isTime) {
                time = FloatArrayUniform("time", 0f, 0f, 0f, 0f)
            }
            if (isImageDate) {
                imageDate = FloatArrayUniform("imageDate", 0f, 0f, 0f, 0f)
            }
            if (isImageTime) {
                imageTime = FloatArrayUniform("imageTime", 0f, 0f, 0f, 0f)
            }
            if (isTimestamp) {
                timestamp = FloatUniform.create("timepstamp", 0f)
            }
            if (isRenderTime) {
                renderTime = FloatUniform.create("renderTime", 0f)
            }
            if (isRandomSeed) {
                randomSeed = FloatUniform.create("randomSeed", 0f)
            }
            if (isFrameIndex) {
                frameIndex = LongUniform("frameIndex", 0L)
            }
            if (isCursorPosition) {
                cursorPosition = FloatArrayUniform("cursorPosition", 0f, 0f)
            }
            if (isCurrentGesturePosition) {
                currentGesturePosition =
                    FloatArrayUniform("currentGesturePosition", 0f, 0f)
            }
            if (isCurrentGestureScale) {
                currentGestureScale = FloatUniform.create("currentGestureScale", 0f)
            }
            if (isTotalGesturePosition) {
                totalGesturePosition =
                    FloatArrayUniform("totalGesturePosition", 0f, 0f)
            }
            if (isTotalGestureScale) {
                totalGestureScale = FloatUniform.create("totalGestureScale", 0f)
            }
        }

        // Every pin binding resolves its sampler, transform and size locations against this linked
        // handle.
        val handle = Programs.linkProgram(this,ShaderProgram::class)
        bindings.forEach {
            it.value.bindLocation(handle)
        }
        // Both transforms are located against the same handle and start as identity matrices until
        // setArray or setFloats replaces them.
        sourceImageTransform?.bindLocation(handle)
        sourceImageTransform?.setMatrix(GlMath.createIdentityMatrix())

        inverseSourceImageTransform?.bindLocation(handle)
        inverseSourceImageTransform?.setMatrix(GlMath.createIdentityMatrix())

    }
    /**
     * setArray writes sourceImageTransform and setFloats writes inverseSourceImageTransform, each
     * as a whole matrix.
     */
    override fun setArray(array: FloatArray) {
        sourceImageTransform?.setMatrix(array)
    }
    override fun setFloat(value: Float) {
        strength?.setValue(value)
    }
    override fun setFloats(floats: FloatArray) {
        inverseSourceImageTransform?.setMatrix(floats)
    }
    /**
     * Each setter below feeds one fixed uniform whatever its parameter names: setVec2 sets
     * currentGesturePosition, setSize sets cursorPosition, setOffset sets totalGesturePosition,
     * setWidth and setHeight set the total and current gesture scales, setRadius sets randomSeed,
     * setAngle sets renderTime and setDepth sets timestamp.
     */
    override fun setVec2(x: Float, y: Float) {
        currentGesturePosition?.setComponent(0, x)
        currentGesturePosition?.setComponent(1, y)
    }

    override fun setSize(width: Float, height: Float) {
        cursorPosition?.setComponent(0, width)
        cursorPosition?.setComponent(1, height)
    }
    override fun setRadius(radius: Float) {
        randomSeed?.setValue(radius)
    }
    override fun setAngle(angle: Float) {
        renderTime?.setValue(angle)
    }
    override fun setWidth(width: Float) {
        totalGestureScale?.setValue(width)
    }
    override fun setHeight(height: Float) {
        currentGestureScale?.setValue(height)
    }
    override fun setDepth(depth: Float) {
        timestamp?.setValue(depth)
    }
    /**
     * The four int rectangles go to separate four-component uniforms as floats: setBounds to date,
     * setRect to imageDate, setScissor to time and setViewport to imageTime, so setBounds(0, 0,
     * 1920, 1080) makes date (0, 0, 1920, 1080).
     */
    override fun setBounds(x0: Int, y0: Int, x1: Int, y1: Int) {
        date?.setComponent(0, x0.toFloat())
        date?.setComponent(1, y0.toFloat())
        date?.setComponent(2, x1.toFloat())
        date?.setComponent(3, y1.toFloat())
    }
    override fun setRect(x: Int, y: Int, w: Int, h: Int) {
        imageDate?.setComponent(0, x.toFloat())
        imageDate?.setComponent(1, y.toFloat())
        imageDate?.setComponent(2, w.toFloat())
        imageDate?.setComponent(3, h.toFloat())
    }

    override fun setScissor(x: Int, y: Int, w: Int, h: Int) {
        time?.setComponent(0, x.toFloat())
        time?.setComponent(1, y.toFloat())
        time?.setComponent(2, w.toFloat())
        time?.setComponent(3, h.toFloat())
    }

    override fun setViewport(x: Int, y: Int, w: Int, h: Int) {
        imageTime?.setComponent(0, x.toFloat())
        imageTime?.setComponent(1, y.toFloat())
        imageTime?.setComponent(2, w.toFloat())
        imageTime?.setComponent(3, h.toFloat())
    }


    /**
     * frameIndex is the only Long uniform here, so the frame count is passed without converting it
     * to float.
     */
    override fun setLong(value: Long) {
        frameIndex?.setValue(value)
    }
    override fun setOffset(x: Float, y: Float) {
        totalGesturePosition?.setComponent(0,x)
        totalGesturePosition?.setComponent(1,y)
    }
}
