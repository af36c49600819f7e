/*
 * Token holds a text, group and weight fixed at construction, since only the class can set them.
 * decodeText walks the string from its end, XORing characters alternately with 0x50 and 0x48, so
 * the last character always takes 0x50.
 */
package android.core

open class Token(text: String, group: Int, weight: Float) {
    var text: String
        private set
    var group: Int
        private set
    var weight: Float
        private set

    init {
        this.text = text
        this.group = group
        this.weight = weight
    }

    companion object {
        @JvmStatic
        fun decodeText(o: Any): String {
            val `in` = o as String?
            val len = `in`!!.length
            val buf = CharArray(len)
            // For length 4, indices 3 and 1 take 0x50 and 2 and 0 take 0x48; for length 3, index 0
            // takes 0x50.
            var i = len - 1
            while (i >= 0) {
                buf[i] = (`in`[i].code xor 0x50).toChar()
                if (i - 1 < 0) break
                buf[i - 1] = (`in`[i - 1].code xor 0x48).toChar()
                i -= 2
            }
            return String(buf)
        }
    }
}
