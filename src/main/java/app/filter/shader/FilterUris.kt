/*
 * Resolves a filter to a file Uri. A directory resource yields a direct Uri to one JSON file
 * inside it. Any other resource yields a Uri to the resource file that carries a hashed selector
 * and the wanted entry name as query parameters. The hash covers SALT followed by the filter id's
 * decimal digits. FilterUris exposes the same function as a plain object call.
 */
package app.filter.shader

import android.net.Uri
import android.util.Base64
import app.template.TemplateRepoImpl
import com.daldario.pribetro.privilege.model.resource.Filter
import com.daldario.pribetro.template.TemplateRepo
import kotlinx.coroutines.runBlocking
import java.io.File
import java.security.MessageDigest

// Put in front of the filter id digits before hashing
private val SALT = byteArrayOf(
    0x00,
    0x00,
    0x00,
    0x00,
    0x00,
    0x00,
    0x00,
    0x00,
    0x00,
    0x00,
    0x00,
    0x00,
    0x00
)

fun Filter.getUri(templateRepo: TemplateRepo, empty: Boolean): Uri {
    // Blocks the calling thread until the repository returns the file. The cast throws
    // ClassCastException if templateRepo is any other TemplateRepo implementation.
    val filterFile = runBlocking { (templateRepo as TemplateRepoImpl).getResourceFile(this@getUri) }

    // Directory resources need no hash: the chosen JSON file inside the folder is returned
    // directly.
    if (filterFile.isDirectory) {
        return Uri.fromFile(if (empty) File(filterFile, "empty.json") else File(filterFile, "shader.json"))
    }

    // Each character becomes its numeric value, so id 42 yields bytes 4 and 2. Any non-digit
    // character, such as a minus sign, makes parseInt throw NumberFormatException.
    fun String.toByteArray(): ByteArray {
        return toCharArray()
            .map {
                Integer.parseInt(it.toString())
                    .toByte()
            }
            .toByteArray()
    }

    val selector = id.toString().toByteArray()

    val saltWithSelector = ByteArray(SALT.size + selector.size)
    System.arraycopy(SALT, 0, saltWithSelector, 0, SALT.size)
    System.arraycopy(selector, 0, saltWithSelector, SALT.size, selector.size)

    // The algorithm is looked up by name through the installed security providers, and getInstance
    // throws NoSuchAlgorithmException if none of them supplies it.
    val digest = MessageDigest.getInstance("SHA2")
    val resource = if (empty) "empty.json" else "shader.json"
    // The digest is Base64 without padding or line breaks. appendQueryParameter then
    // percent-encodes any '+' or '/' it contains.
    val salt = Base64.encodeToString(digest.digest(saltWithSelector), Base64.NO_PADDING or Base64.NO_WRAP)

    // position carries the same entry name the directory branch would have opened.
    return Uri.fromFile(File(filterFile.absolutePath))
        .buildUpon()
        .appendQueryParameter("salt", salt)
        .appendQueryParameter("position", resource)
        .build()
}

object FilterUris {
    fun getFilterUri(filter: Filter, templateRepo: TemplateRepo, empty: Boolean) = filter.getUri(templateRepo, empty)
}
