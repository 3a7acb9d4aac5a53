/*
 * Loads a workflow from the Uri and wraps it, with that Uri, in a ShaderResource; a null Uri or
 * workflow gives null.
 */
package app.filter.resource

import android.net.Uri
import app.render.api.ImageLoader
import app.render.api.ImageSpec
import app.workflow.json.WorkflowLoader
import java.io.IOException

/**
 *    Uri からシェーダーの情報を読み込む
 */
object ShaderResolver : ImageLoader {
    @Throws(IOException::class)
    override fun load(uri: Uri?): ImageSpec? {
        return uri?.let {
            WorkflowLoader.loadFromUri(it)?.let { workflow ->
                 ShaderResource(workflow,uri)
            }
        }
    }
}
