/*
 * Describes a downloadable filter resource and turns its downloaded file into a cache entry named
 * by its id. A .btr file is moved as is, and any other file is unpacked as a zip archive.
 */
package com.daldario.pribetro.privilege.model.resource

import android.content.Context
import androidx.annotation.Keep
import app.aspect.AspectRatio
import app.io.extraFile
import app.resource.download.DownloadableResource
import com.google.gson.annotations.SerializedName
import java.io.File
import java.util.zip.ZipFile

@Keep
data class Filter(
    override val id: Int,
    override val name: String,
    override val downloadUrl: String,
    override val iconUrl: String,
    override val ownership: String?,
    override val usageType: String?,
    @SerializedName("scale")
    val scaleString: String?,
    val defaultValue: Int
) : DownloadableResource {
    override val type: String
        get() = "Filter"

    /**
     * Derived again on each read from scaleString, which comes from the JSON "scale" field. The
     * label matching lies in AspectRatio.findByLabel.
     */
    val scale: AspectRatio
        get() = AspectRatio.findByLabel(scaleString)

    override suspend fun extract(context: Context, file: File): File? {
        val filterDir = File(context.externalCacheDir, "res/filter")
        filterDir.mkdirs()

        // A .btr file is kept packed and only moved; anything else is unzipped into a directory
        if (file.absolutePath.endsWith(".btr")) {
            // For id 12 the file is moved to res/filter/12.btr under the external cache directory.
            val btrFile = File(filterDir, "$id.btr")
            file.renameTo(btrFile)
            return btrFile
        }

        // For id 12 the archive is unpacked into res/filter/12 and then deleted, so the directory
        // is the only copy left.
        val filterDirectory = File(filterDir, id.toString())
        val zip = ZipFile(file)
        zip.extraFile(filterDirectory)
        file.delete()
        return filterDirectory
    }
}
