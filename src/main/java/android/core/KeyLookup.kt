package android.core

class KeyLookup(private val name: String, @get:JvmName("boundValue") @set:JvmName("bindValue") var value: Node) {

    fun getName(): String {
        return this.name
    }

    fun getValue(): Node {
        return this.value
    }

    fun setValue(node: Node) {
        this.value = node
    }

    /** The bound node, as the rule registry reads it. */
    val node: Node get() = value

    companion object {
        /** The class's decoder under the name the camera's error action calls. */
        @JvmStatic
        fun decodeText(o: Any?): String = unscramble(o)

        // Undoes the alternating XOR (0x6d / 0x42) applied from the end of the string.
        @JvmStatic
        fun unscramble(o: Any?): String {
            val s = o as String
            val length = s.length
            val cs = CharArray(length)
            var i = length - 1
            while (i >= 0) {
                val charAt = s[i]
                val prev = i - 1
                cs[i] = (charAt.code xor 0x6d).toChar()
                if (prev < 0) {
                    break
                }
                i -= 2
                cs[prev] = (s[prev].code xor 0x42).toChar()
            }
            return String(cs)
        }
    }
}
