/*
 * Holds an immutable pair of values; its companion XOR-decodes a string, pairing each character
 * with one of two alternating keys, walking backward from the end.
 */
package android.core

class Pair2<A, B>(
    val first: A,
    val second: B
) {
    companion object {
        @JvmStatic
        fun xorDecode(encodedString: Any): String {
            val encodedArray = encodedString as String
            val chars = CharArray(encodedArray.length)
            var i = encodedArray.length - 1
            while (i >= 0) {
                val key2 = 'h'.code      // 0x68
                val key1 = 'k'.code      // 0x6B

                // The last character always takes key2, so which key a character gets depends on
                // the string's length parity.
                chars[i] = (encodedArray[i].code xor key2).toChar()

                i -= 1
                if (i < 0) break
                chars[i] = (encodedArray[i].code xor key1).toChar()
                i -= 1
            }
            return String(chars)
        }
    }
}
