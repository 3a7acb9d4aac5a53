package com.daldario.pribetro.privilege.model.resource

import android.content.Context
import androidx.annotation.Keep
import app.resource.download.DownloadableResource
import java.io.File

/**
 * A background image of the canvas; Gson fills the fields by name.
 */
@Keep
data class Background(
    override val id: Int,
    override val name: String,
    override val downloadUrl: String,
    override val iconUrl: String,
    override val ownership: String?,
    override val usageType: String?
) : DownloadableResource {
    override val type: String
        get() = "Background"

    // Moves the downloaded image into the background cache directory as "<id>"
    override suspend fun extract(context: Context, file: File): File {
        val path = File(context.externalCacheDir, "res/background")
        path.mkdirs()
        val targetFile = File(path, id.toString())
        file.renameTo(targetFile)
        return targetFile
    }
}
