package app.util

import android.graphics.Bitmap
import java.io.File

/** Writes the bitmap to the file, as JPEG for a .jpg or .jpeg file and as PNG otherwise. */
fun Bitmap.toFile(file: File) {
    val format = when (file.extension.lowercase()) {
        "jpg", "jpeg" -> Bitmap.CompressFormat.JPEG
        else -> Bitmap.CompressFormat.PNG
    }
    file.outputStream().use { compress(format, 100, it) }
}
