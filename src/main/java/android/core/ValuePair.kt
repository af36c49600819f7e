package android.core

class ValuePair(var first: GameNode, var second: GameNode) {
    companion object {
        // Decodes a string by XOR-ing its characters alternately from the end.
        @JvmStatic
        fun decodeValue(o: Any?): String {
            val source = o as String
            val result = CharArray(source.length)
            var i = source.length - 1
            while (i >= 0) {
                result[i] = (source[i].code xor 0xA).toChar()
                if (i - 1 < 0) break
                result[i - 1] = (source[i - 1].code xor 0x53).toChar()
                i -= 2
            }
            return String(result)
        }

        /** The decoder above under the name some callers use. */
        @JvmStatic
        fun decodeKey(o: Any?): String = decodeValue(o)
    }
}
