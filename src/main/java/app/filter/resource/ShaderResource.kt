/*
 * Exposes a loaded Workflow as an ImageSpec, each geometry getter reading one field of the
 * workflow's defaultUniform and returning null when defaultUniform is absent.
 */
package app.filter.resource

import android.net.Uri
import app.render.api.ImageSpec
import app.workflow.json.Workflow

/**
 *  フィルタの情報
 *  実体はWorkflow
 */
class ShaderResource(val shaderEntity : Workflow, private val uri: Uri,
) : ImageSpec {
    override fun getUri(): Uri = uri

    /**
     * Width reads totalGestureScale and height reads currentGestureScale.
     */
    override fun getWidth(): Float? = shaderEntity.defaultUniform?.totalGestureScale
    override fun getHeight(): Float? = shaderEntity.defaultUniform?.currentGestureScale
    override fun getPoints(): FloatArray? = shaderEntity.defaultUniform?.currentGesturePosition
    override fun getNormals(): FloatArray? = shaderEntity.defaultUniform?.totalGesturePosition
    override fun getColors(): FloatArray? = shaderEntity.defaultUniform?.cursorPosition
}
