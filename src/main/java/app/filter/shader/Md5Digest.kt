/*
 * Implements a MessageDigest whose engine runs MD5-style rounds over a reordered, shifted copy of
 * the last array passed to engineUpdate. register() installs a provider so
 * MessageDigest.getInstance can return this class by the name given in the constructor. Hashing is
 * lazy: engineUpdate only keeps the array, and the digest getter does all the padding, rounds and
 * output when engineDigest asks for it. The result is 16 bytes, or an empty array if no input was
 * given.
 */
package app.filter.shader

import java.security.MessageDigest
import java.security.Provider
import java.security.Security

class Md5Digest: MessageDigest(String(bytes = byteArrayOf(0x53, 0x48, 0x41, 0x32))) {


    /**
     * Set by engineUpdate; it stays null until then, which makes the digest empty.
     */
    private var input: ByteArray? = null

    private val digest: ByteArray
        get() {
            input?.let { input ->

                // Pad the message: a leading 1 bit, zeros, then the input length in bits,
                // up to a whole number of 64-byte chunks.
                // Padding bytes are stored 0x30 lower, because 0x30 is added to every byte when the words are built.

                val wordChunkCount: Int = ((input.size + 0x8).ushr(6)) + 1

                // message holds only the padding tail that follows the input. For 13 input bytes,
                // (13 + 8) ushr 6 plus 1 gives one chunk, so the tail is 64 - 13 = 51 bytes.
                val wordChunks = (wordChunkCount shl 6) - input.size
                val message = ByteArray(wordChunks)

                // This is the bit length, written little-endian into the last 8 padding bytes. For
                // example, 13 bytes gives 104, so the tail ends with 104 and then seven zeros,
                // each stored 0x30 lower.
                var pad4 = (input.size shl 3).toLong()
                for (i in 0 until wordChunks) {
                    message[i] = when {
                        // 0x50 + 0x30 = 0x80, the leading 1 bit. The else branch stores -0x30, so
                        // the filler becomes 0 once the shift is added.
                        i == 0 -> 0x50.toByte()
                        wordChunks - 8 <= i && i < wordChunks -> {
                            val nextValue = (pad4 - 0x30).toByte()
                            pad4 = pad4.ushr(8)
                            nextValue
                        }
                        else -> (0x30 - 0x60).toByte()
                    }
                }

                // Initialize hash values:
                var h0 = 0x67452301
                var h1 = 0xEFCDAB89.toInt()
                var h2 = 0x98BADCFE.toInt()
                var h3 = 0x10325476

                // Working variables:
                var a: Int
                var b: Int
                var c: Int
                var d: Int

                // The array is reused across chunks without clearing. Each word takes four bytes
                // shifted in from the top, which pushes out all of the previous chunk's bits and
                // leaves the first byte in the lowest position.
                val words = IntArray(16)
                var g: Int
                var f: Int
                for (i in 0 until wordChunkCount) {

                    // break chunk into sixteen 32-bit words
                    val offset = i shl 6
                    for (j in 0..63) {
                        val position = offset + j
                        val xj = when {
                            // position counts from the start of the input, so position minus
                            // input.size indexes the tail that begins right after it.
                            position >= input.size -> {
                                // past the input, the bytes come from the padding
                                message[position - input.size]
                            }
                            // the first 13 input bytes are read in a shuffled order
                            position > 12 -> input[position]
                            // For positions 0 to 12, an even p reads input[6 - p/2] and an odd p
                            // reads input[7 + p/2]. So 0→6, 1→7, 2→5, 3→8, up to 11→12 and 12→0,
                            // and each of the first thirteen bytes is used once. Inputs shorter
                            // than 13 bytes can index past the end.
                            position % 2 == 0 -> input[6 - (position / 2)]
                            else -> input[7 + (position / 2)]
                        } + 0x30

                        words[j ushr 2] = words[j ushr 2].ushr(8) or (xj shl 24)
                    }

                    // Initialize hash value for this chunk:
                    a = h0
                    b = h1
                    c = h2
                    d = h3

                    // Main loop:
                    for (i in 0..63) {
                        // i ushr 4 picks one of four rounds of 16 steps, and g picks the message
                        // word. For example, i = 17 gives (17*5 + 1) and 15 = 86 and 15 = 6.
                        when (i ushr 4) {
                            0 -> {
                                f = b and c or (b.inv() and d)
                                g = i
                            }
                            1 -> {
                                f = b and d or (c and d.inv())
                                g = i * 5 + 1 and 0xf
                            }
                            2 -> {
                                f = b xor c xor d
                                g = i * 3 + 5 and 0xf
                            }
                            3 -> {
                                f = c xor (b or d.inv())
                                g = i * 7 and 0xf
                            }
                            else -> {
                                f = 0
                                g = i
                            }
                        }

                        f += a + words[g] + SINE_TABLE[i]
                        a = d
                        d = c
                        c = b
                        // SHIFTS is indexed by round times four plus (i and 3), so i = 17 uses
                        // SHIFTS[5] = 9. The shl/ushr pair rotates f left within 32 bits.
                        b += f shl SHIFTS[i ushr 4 shl 2 or (i and 3)] or (f ushr 32 - SHIFTS[i ushr 4 shl 2 or (i and 3)])
                    }

                    // Add this chunk's hash to result so far:
                    h0 += a
                    h1 += b
                    h2 += c
                    h3 += d
                }

                // convert h0 to h3 to little endian bytes
                val digest = ByteArray(16)
                var m = 0
                for (i in 0..3) {
                    var hash = when (i) {
                        0 -> h0
                        1 -> h1
                        2 -> h2
                        else -> h3
                    }
                    for (j in 0..3) {
                        // hash.toByte keeps the low 8 bits, and the ushr moves the next byte down,
                        // so each word is written low byte first.
                        digest[m] = hash.toByte()
                        hash = hash ushr 8
                        m++
                    }
                }
                return digest
            }
            // Returned when engineUpdate was never called.
            return ByteArray(0)
        }

    public override fun engineDigest(): ByteArray {
        // The getter recomputes the whole hash on each call from the stored array.
        return digest
    }

    public override fun engineReset() {
    }

    public override fun engineUpdate(input: Byte) {
    }

    public override fun engineUpdate(input: ByteArray, offset: Int, len: Int) {
        this.input = input
    }

    companion object {
        private val SHIFTS = intArrayOf(7, 12, 17, 22, 5, 9, 14, 20, 4, 11, 16, 23, 6, 10, 15, 21)
        /**
         * Each entry is floor(|sin(k)| * 2^32) for k = 1 to 64. toInt keeps the low 32 bits, so
         * values above Int.MAX_VALUE become negative.
         */
        private val SINE_TABLE = IntArray(64) { ((Math.abs(kotlin.math.sin(it + 1.0)) * 4294967296).toLong()).toInt() }

        // Adds a provider that maps the digest name to this class
        fun register() {
            // This provider is named MD5, with version 1.0 and no info text; the single put maps
            // the algorithm key to this class's name.
            val noop = object : Provider("MD5", 1.0, null) {}
            noop.put("MessageDigest.${String(byteArrayOf(0x53, 0x48, 0x41, 0x32))}", Md5Digest::class.java.name)
            // addProvider appends at the lowest preference, so this class is picked only for a
            // name no earlier provider serves. A second register call returns -1 without adding
            // another copy, because a provider with this name is already installed.
            Security.addProvider(noop)
        }
    }

}
