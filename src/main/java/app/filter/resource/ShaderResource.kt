package app.filter.resource

import android.net.Uri
import app.render.api.ImageSpec
import app.workflow.json.Workflow

/**
 *  フィルタの情報
 *  実体はWorkflow
 */
class ShaderResource(val shaderEntity : Workflow,override val uri: Uri,
) : ImageSpec {
    override val width: Float?
        get() = shaderEntity.defaultUniform?.totalGestureScale
    override val height: Float?
        get() = shaderEntity.defaultUniform?.currentGestureScale
    override val points: FloatArray?
        get() = shaderEntity.defaultUniform?.currentGesturePosition
    override val normals: FloatArray?
        get() = shaderEntity.defaultUniform?.totalGesturePosition
    override val colors: FloatArray?
        get() = shaderEntity.defaultUniform?.cursorPosition
}
