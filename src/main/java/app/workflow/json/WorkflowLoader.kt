/*
 * Parses workflow JSON into Workflow objects with one shared Gson instance. loadFromUri accepts
 * only file-scheme URIs, reads the whole file with readText, parses it and stores the file's
 * folder in baseFolder. loadFromJson parses a string as given and leaves baseFolder unset. Both
 * return null instead of throwing when Gson reports a syntax error.
 */
package app.workflow.json

import android.net.Uri
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import java.io.BufferedReader
import java.io.File
import java.io.IOException
import java.io.InputStreamReader
import java.io.StringWriter

object WorkflowLoader {
    private val gson = Gson()

    @JvmStatic
    @Throws(IOException::class)
    fun loadFromUri(uri: Uri?): Workflow? {
        // A null URI or any other scheme returns null, and so does a missing file. An IOException
        // raised while reading the file propagates to the caller.
        if (uri != null && uri.scheme == "file") {
            val file = File(uri.path)
            if (!file.exists()) {
                return null
            }
            // For example, /data/wf/main.json yields /data/wf.
            val parentFolder = file.absolutePath.substringBeforeLast("/", file.absolutePath)
            val content = readText(file)
            var document: Workflow? = null
            try {
                document = gson.fromJson(content, Workflow::class.java)
            } catch (exc: JsonSyntaxException) {
                // a malformed document yields null
            } catch (exc: IOException) {
                // a malformed document yields null
            }
            document?.apply {
                baseFolder = parentFolder
            }
            return document
        } else {
            return null

        }
    }

    /**
     * Gson returns null for a null string, so the caller gets null both for that and for malformed
     * JSON.
     */
    fun loadFromJson(json: String?): Workflow? {
        var document: Workflow? = null
        try {
            document = gson.fromJson(json, Workflow::class.java)
        } catch (exc: JsonSyntaxException) {
            // a malformed document yields null
        } catch (exc: IOException) {
            // a malformed document yields null
        }
        return document
    }

    @Throws(IOException::class)
    fun readText(file: File): String {
        return file.inputStream().use { inputStream ->
            BufferedReader(InputStreamReader(inputStream)).use { bufferedReader ->
                val output = StringWriter()
                val buffer = CharArray(DEFAULT_BUFFER_SIZE)
                // read returns -1 at the end of the stream, so the loop appends each chunk until
                // then. InputStreamReader here decodes with the platform default charset.
                var size = bufferedReader.read(buffer)
                while (size >= 0) {
                    output.write(buffer, 0, size)
                    size = bufferedReader.read(buffer)
                }
                output.toString()
            }
        }
    }
}
