/*
 * Holds two nullable strings with value equality and serialises them as two UTF strings, first
 * then second. readFrom must read them in the order writeTo wrote them. readUTF never returns
 * null, so a pair with a null field does not read back equal to itself.
 */
package android.core

import java.io.IOException
import java.io.ObjectInputStream
import java.io.ObjectOutputStream

class StringPair {
    var first: String? = null
    var second: String? = null
    constructor(first: String?, second: String?) {
        this.first = first
        this.second = second
    }

    constructor()

    override fun hashCode(): Int {
        // Two null fields hash to 0; first is multiplied by 31, so a swapped pair usually hashes
        // differently.
        var result = first?.hashCode() ?: 0
        result = 31 * result + (second?.hashCode() ?: 0)
        return result
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // An exact class match is required, so a subclass instance never equals a StringPair.
        if (other == null || javaClass != other.javaClass) return false
        other as StringPair
        if (if (first != null) first != other.first else other.first != null) return false
        return if (second != null) second == other.second else other.second == null
    }

    @Throws(IOException::class)
    fun writeTo(stream: ObjectOutputStream) {
        stream.writeUTF(first ?: "")
        stream.writeUTF(second ?: "")
    }

    @Throws(IOException::class)
    fun readFrom(stream: ObjectInputStream, version: Version?) {
        first = stream.readUTF()
        second = stream.readUTF()
    }

    companion object {
        // Walks from the end, XOR-ing characters alternately with 0x76 and 0x31
        @JvmStatic
        fun unscramble(arg: Any): String {
            val scrambled = arg as String
            val length = scrambled.length
            val result = CharArray(length)
            // Handles two characters per pass. With length 3, index 2 uses 0x76, index 1 uses 0x31
            // and index 0 uses 0x76, then nextIndex -1 ends the loop.
            var index = length - 1
            while (index >= 0) {
                val nextIndex = index - 1
                result[index] = (scrambled[index].code xor 0x76).toChar()
                if (nextIndex < 0) break
                index -= 2
                result[nextIndex] = (scrambled[nextIndex].code xor 0x31).toChar()
            }
            return String(result)
        }
    }
}
