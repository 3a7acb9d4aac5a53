// Stand-in for the Paper library (io.paperdb), which no registry serves: a key-value store of
// objects, one file per key under the app's files dir, serialised by Kryo. Only the members that
// the app calls.
package io.paperdb

import android.content.Context
import android.util.Log
import java.io.File

object Paper {
    private var filesDir: File? = null
    private val books = HashMap<String, Book>()

    @Volatile
    internal var logLevel = Log.INFO

    @JvmStatic
    fun init(context: Context) = synchronized(books) {
        // Books opened before refer to the files dir of the context that was given then.
        filesDir = context.filesDir
        books.clear()
    }

    @JvmStatic
    fun book(name: String): Book = synchronized(books) {
        books.getOrPut(name) {
            val dir = filesDir ?: error("Paper.init is not called")
            Book(File(dir, "io.paperdb-$name"))
        }
    }

    @JvmStatic
    fun setLogLevel(level: Int) {
        logLevel = level
    }
}
