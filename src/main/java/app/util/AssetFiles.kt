package app.util

import java.io.File

/**
 * The files that a downloaded resource brings, read from its folder.
 */
object AssetFiles {
    fun readText(baseFolder: String, path: String): String = File(baseFolder, path).readText()
}
