/*
 * Key-value cache backed by a named Paper book, offering reads, writes, existence and
 * modification-time queries, and property delegates. Every operation locks on the instance only
 * while firstAccess is true. The first call to finish clears the flag, and later calls go straight
 * to the book without locking.
 */
package app.cache.store

import io.paperdb.Paper
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

class PaperCache constructor(

    val cacheFileName: String

) : CacheStore {

    private val book = Paper.book(cacheFileName)

    // Only the first access to the book is synchronized.
    @Volatile
    private var firstAccess = true

    fun clear(): Unit {
        if (firstAccess) synchronized(this) { book.destroy(); firstAccess = false }
        else book.destroy()
    }

    operator fun <T> get(key: String): T? {
        // apply hands back the value that was read unchanged, so clearing the flag inside it does
        // not alter the result.
        return if (firstAccess) synchronized(this) { book.read<T>(key).apply { firstAccess = false } }
        else book.read<T>(key)
    }

    fun getLastModified(key: String): Long {
        return if (firstAccess) synchronized(this) { book.lastModified(key).apply { firstAccess = false } }
        else book.lastModified(key)
    }

    /**
     * Lets a property be declared with `by cache.delegate(key)`. Its reads and writes go through
     * get and put for the same key, so they share the first-access locking.
     */
    fun <T> delegate(key: String): ReadWriteProperty<Any?, T?> {
        return object : ReadWriteProperty<Any?, T?> {
            override fun getValue(thisRef: Any?, property: KProperty<*>): T? = get(key)
            override fun setValue(thisRef: Any?, property: KProperty<*>, value: T?) = put(key, value)
        }
    }

    fun contains(key: String): Boolean {
        return if (firstAccess) synchronized(this) { book.contains(key).apply { firstAccess = false } }
        else book.contains(key)
    }

    fun <T> put(key: String, value: T) {
        if (firstAccess) synchronized(this) { book.write(key, value); firstAccess = false }
        else book.write(key, value)
    }

}
