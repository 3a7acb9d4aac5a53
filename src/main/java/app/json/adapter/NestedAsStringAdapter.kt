package app.json.adapter

import b.g.d.d0.a
import b.g.d.d0.c
import b.g.d.n_2
import b.g.d.s
import b.g.d.t
import b.g.d.z

/**
 * 将JSON对象中的复杂对象（JSON树）强制转成字符串...
 */
class NestedAsStringAdapter<T>(
    private val originalTypeAdapter: z<T>,
    private val asStringKeys: List<String>
) : z<T>() {
    private val helper = t()
    /**
     * Writing is passed straight through, so converted strings are not turned back.
     */
    override fun a(writer: c?, value: T) {
        originalTypeAdapter.a(writer, value)
    }

    override fun a(reader: a): T {
        val json = helper.a(reader)

        asStringKeys.map { it to json.a().a[it] }
            .filter { it.second is n_2 || it.second is s }
            .forEach {
                pair ->
                json.a().a.remove(pair.first)
                json.a().a(pair.first, pair.second.toString())
            }

        // The reader's b_5 setting is carried over so the rebuilt reader behaves like the incoming
        // one.
        val lenient = reader.b_5
        val newReader = b.g.d.b0.z.a(json)
        newReader.b_5 = lenient
        return originalTypeAdapter.a(newReader)
    }
}
