// Stand-in for Paper's Book (see Paper.kt): each key is a file in the book's folder, holding the
// value as Kryo wrote it.
package io.paperdb

import android.util.Log
import com.esotericsoftware.kryo.Kryo
import com.esotericsoftware.kryo.io.Input
import com.esotericsoftware.kryo.io.Output
import com.esotericsoftware.kryo.serializers.DefaultSerializers
import com.esotericsoftware.kryo.util.DefaultInstantiatorStrategy
import org.objenesis.strategy.StdInstantiatorStrategy
import java.io.File
import java.util.Arrays

class Book internal constructor(private val dir: File) {

    // Kryo is not thread-safe: every use holds this book's lock.
    private val kryo = Kryo().apply {
        isRegistrationRequired = false
        references = true
        // data classes and the like have no no-arg constructor
        instantiatorStrategy = DefaultInstantiatorStrategy(StdInstantiatorStrategy())
        addDefaultSerializer(Arrays.asList<Any>().javaClass, DefaultSerializers.ArraysAsListSerializer())
    }

    private fun fileOf(key: String) = File(dir, "$key.pt")

    @Synchronized
    fun <T> write(key: String, value: T): Book {
        dir.mkdirs()
        val tmp = File(dir, "$key.pt.tmp")
        Output(tmp.outputStream()).use { kryo.writeClassAndObject(it, value) }
        if (!tmp.renameTo(fileOf(key))) error("Can't write $key")
        log("write $key")
        return this
    }

    @Suppress("UNCHECKED_CAST")
    @Synchronized
    fun <T> read(key: String): T? {
        val file = fileOf(key)
        if (!file.exists()) return null
        log("read $key")
        return Input(file.inputStream()).use { kryo.readClassAndObject(it) as T? }
    }

    @Synchronized
    fun contains(key: String): Boolean = fileOf(key).exists()

    /** The time of the key's last write, or -1 when the key is absent. */
    @Synchronized
    fun lastModified(key: String): Long = fileOf(key).let { if (it.exists()) it.lastModified() else -1L }

    @Synchronized
    fun destroy() {
        dir.deleteRecursively()
        log("destroy ${dir.name}")
    }

    private fun log(message: String) {
        if (Paper.logLevel <= Log.VERBOSE) Log.v("Paper", message)
    }
}
