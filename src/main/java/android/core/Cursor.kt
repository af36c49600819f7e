/*
 * Defines a serializable cursor made of a side and a position, compared by value, plus a static
 * helper that transforms text by XOR. The helper walks the characters from last to first,
 * alternately flipping them with 0x23 and 0x78.
 */
package android.core

import java.io.Serializable

class Cursor(
    var type: Side,
    var position: Int
) : Serializable {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Cursor) return false
        // The sides must be the same instance, not merely equal, for two cursors to match.
        return type === other.type && position == other.position
    }

    override fun hashCode(): Int {
        return type.hashCode() * 31 + position
    }

    override fun toString(): String {
        return "Cursor(type=$type, pos=$position)"
    }

    companion object {
        @JvmStatic
        fun unscrambleText(text: Any?): String {
            // Throws if the argument is null or not a String. For a three-character text, the last
            // and first characters get 0x23 and the middle one gets 0x78.
            val chars = (text as String).toCharArray()
            var i = chars.size - 1
            while (i >= 0) {
                chars[i] = (chars[i].code xor 0x23).toChar()
                i--
                if (i < 0) break
                chars[i] = (chars[i].code xor 0x78).toChar()
                i--
            }
            return String(chars)
        }
    }
}
