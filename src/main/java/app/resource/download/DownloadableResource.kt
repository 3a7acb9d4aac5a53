/*
 * Describes a resource with an icon URL and a download URL, whose downloaded file is extracted.
 */
package app.resource.download

import android.content.Context
import com.daldario.pribetro.privilege.model.resource.Resource
import java.io.File

interface DownloadableResource : Resource {
    val iconUrl: String
    val downloadUrl: String

    suspend fun extract(context: Context, file: File): File?
}
