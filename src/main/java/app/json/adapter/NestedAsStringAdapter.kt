/*
 * Wraps a Gson TypeAdapter: reading turns each listed key whose value is an object or array into a
 * string of its JSON text, then lets the wrapped adapter read the edited tree; writing is passed
 * straight through.
 */
package app.json.adapter

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.TypeAdapter
import com.google.gson.internal.bind.JsonTreeReader
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter

/**
 * 将JSON对象中的复杂对象（JSON树）强制转成字符串...
 */
class NestedAsStringAdapter<T>(
    private val originalTypeAdapter: TypeAdapter<T>,
    private val asStringKeys: List<String>
) : TypeAdapter<T>() {
    private val helper = JsonParser()
    override fun write(writer: JsonWriter?, value: T) {
        originalTypeAdapter.write(writer, value)
    }

    override fun read(reader: JsonReader): T {
        // asJsonObject below throws unless the top-level value is a JSON object.
        val json = helper.parse(reader)

        // Missing keys (null) and primitive values are left as they are; e.g. key a holding
        // {"b":1} becomes the string value {"b":1}.
        asStringKeys.map { it to json.asJsonObject[it] }
            .filter { it.second is JsonArray || it.second is JsonObject }
            .forEach {
                pair ->
                json.asJsonObject.remove(pair.first)
                json.asJsonObject.addProperty(pair.first, pair.second.toString())
            }

        // The reader's lenient setting is carried over so the rebuilt reader behaves like the incoming
        // one.
        val lenient = reader.isLenient
        val newReader = JsonTreeReader(json)
        newReader.isLenient = lenient
        return originalTypeAdapter.read(newReader)
    }
}
