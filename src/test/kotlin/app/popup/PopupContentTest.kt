/*
 * Checks how a popup link's JSON payload becomes a PopupContent. A Gson with AsStringFactory
 * registered for PopupContent reads the payload through PopupTypeToken's type. Each test then
 * compares the raw content text with what parseContentItems returns.
 */
package app.popup

import app.popup.listeners.PopupTypeToken
import app.popup.model.PopupContent
import com.daldario.pribetro.core.gson.AsStringFactory
import com.google.gson.GsonBuilder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

/** A popup link's payload, read as PopupActivity reads it. */
class PopupContentTest {
    /**
     * The first test relies on this factory being registered for PopupContent: an array under
     * content comes back as its JSON text instead of an object.
     */
    private val gson = GsonBuilder()
        .registerTypeAdapterFactory(AsStringFactory(PopupContent::class.java))
        .create()

    private fun parse(json: String): PopupContent = gson.fromJson(json, PopupTypeToken().type)

    @Test
    fun nestedContentIsKeptAsTextAndParsedIntoItems() {
        // The payload has one item with style 1 inside content and a top-level uri of its own, so
        // the outer uri must stay apart from the item's uri.
        val popup = parse("""{"content":[{"content":"Go Pro","uri":"pribetro:///shop","style":1}],"uri":"pribetro:///web"}""")

        assertEquals("""[{"content":"Go Pro","uri":"pribetro:///shop","style":1}]""", popup.content)
        val item = popup.parseContentItems()!!.single()
        assertEquals("Go Pro", item.content)
        assertEquals("pribetro:///shop", item.uri)
        assertEquals(1, item.style)
        assertEquals("pribetro:///web", popup.uri)
    }

    @Test
    fun plainTextContentHasNoItems() {
        val popup = parse("""{"content":"Hello"}""")

        assertEquals("Hello", popup.content)
        // Plain text gives null, not an empty list.
        assertNull(popup.parseContentItems())
    }
}
