package app.io

import java.io.File
import java.util.zip.ZipFile

/**
 * Unpacks every entry of the archive into [directory], keeping the entries' relative paths.
 */
fun ZipFile.extraFile(directory: File) {
    use { zip ->
        zip.entries().asSequence().forEach { entry ->
            val target = File(directory, entry.name)
            if (entry.isDirectory) {
                target.mkdirs()
            } else {
                target.parentFile?.mkdirs()
                zip.getInputStream(entry).use { input -> target.outputStream().use { input.copyTo(it) } }
            }
        }
    }
}
