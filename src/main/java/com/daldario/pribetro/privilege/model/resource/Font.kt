/*
 * Describes a downloadable font resource. Its zip archive is unpacked into a cache directory named
 * by its id, and the first regular file found there is returned.
 */
package com.daldario.pribetro.privilege.model.resource

import android.content.Context
import androidx.annotation.Keep
import app.io.extraFile
import app.resource.download.DownloadableResource
import java.io.File
import java.util.zip.ZipFile

@Keep
data class Font(
    override val id: Int,
    override val name: String,
    override val downloadUrl: String,
    override val iconUrl: String,
    override val ownership: String?,
    override val usageType: String?,
    val fileName: String,
    val fontFamilyName: String
) : DownloadableResource {
    override val type: String
        get() = "Font"

    override suspend fun extract(context: Context, file: File): File? {
        val fontDir = File(context.externalCacheDir, "res/font")
        fontDir.mkdirs()

        val fontDirectory = File(fontDir, id.toString())

        val zip = ZipFile(file)
        zip.extraFile(fontDirectory)
        file.delete()
        // first throws NoSuchElementException if the directory holds no regular file. With several
        // files, the one picked depends on listing order.
        return fontDirectory.listFiles().first { it.isFile }
    }
}
