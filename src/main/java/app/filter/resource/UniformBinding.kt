/*
 * Derives from one pin's id the uniform names the shader uses for it, so pin "mask" yields "mask"
 * for the sampler, "maskTransform" for its matrix and "maskSize" when the pin requires a size.
 */
package app.filter.resource

import android.opengl.GLES20
import app.render.gl.FloatArrayUniform
import app.render.gl.Mat4Uniform
import app.render.gl.ProgramBindable
import app.render.gl.SamplerUniform
import app.workflow.json.Pin

/**
 * 1個１個のpinのハンドルを保持する
 */
class UniformBinding(
    val entity : Pin,
    val index: Int
) : ProgramBindable {
    /**
     * ピンの名前
     */
    val uniformName = entity.id
    /**
     * 変換
     */
    val transformName = "${entity.id}Transform"
    val sizeName = "${entity.id}Size"
    val nameHandle = SamplerUniform(uniformName)
    val transformHandle = Mat4Uniform(transformName)
    val sizeHandle =  if (entity.requireSize) {
        FloatArrayUniform(sizeName, 0f, 0f)
    }else null
    override fun bindLocation(handle: Int) {
        nameHandle.bindLocation(handle)
        // The transform location is queried directly through GLES20, which returns -1 when the
        // linked program has no uniform of that name.
        transformHandle.location =
            GLES20.glGetUniformLocation(handle, transformHandle.name)
        sizeHandle?.bindLocation(handle)
    }

}
