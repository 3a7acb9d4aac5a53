/*
 * Describes a downloadable sticker resource. Its extract step moves a fetched file into a fixed
 * folder under the app's external cache, so that each sticker ends up stored under its own id and
 * file type.
 */
package com.daldario.pribetro.privilege.model.resource

import android.content.Context
import androidx.annotation.Keep
import app.resource.download.DownloadableResource
import java.io.File

@Keep
data class Sticker(
    override val id: Int,
    override val name: String,
    override val downloadUrl: String,
    override val iconUrl: String,
    override val ownership: String?,
    override val usageType: String?,
    val fileType: String,
    val group: String,
    val paletteType: String?
) : DownloadableResource {
    override val type: String
        get() = "Sticker"

    // Moves the downloaded file into the sticker cache directory as "<id>.<fileType>"
    override suspend fun extract(context: Context, file: File): File {
        // For example, id 12 with fileType "png" gives the name "12.png".
        val fileName = "$id.$fileType"
        val path = File(context.externalCacheDir, "res/sticker")
        // Creates every missing parent folder, so the move can land in a fresh install's empty
        // cache.
        path.mkdirs()
        val targetFile = File(path, fileName)
        file.renameTo(targetFile)
        return targetFile
    }

    companion object {
        const val PALETTE_TYPE_SOLID = "solid"
    }
}
