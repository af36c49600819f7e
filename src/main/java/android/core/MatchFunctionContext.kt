/*
 * Bundles a Calculator2, optional matched values and an optional substitute name for rules'
 * evaluate calls. Equality and hashing compare all three fields, and two nulls count as equal. The
 * companion holds an unrelated character-decoding helper.
 */
package android.core

class MatchFunctionContext(
    val expression: Calculator2,
    val matchedValues: Environment?,
    val substituteName: String?,
) {
    override fun equals(other: Any?): Boolean {
        if (this === other)
            return true
        if (other !is MatchFunctionContext)
            return false

        if (this.expression != other.expression)
            return false
        if (this.matchedValues != other.matchedValues)
            return false

        if (this.substituteName != other.substituteName)
            return false

        return true
    }

    /**
     * Uses the usual multiply-by-31 chain, and null fields contribute 0, which keeps it consistent
     * with equals.
     */
    override fun hashCode(): Int =
        31 * (31 * this.expression.hashCode() +
            (this.matchedValues?.hashCode() ?: 0)) +
            (this.substituteName?.hashCode() ?: 0)


    override fun toString(): String = "MatchFunctionContext(ee=" + this.expression + ", matchedValues=" + this.matchedValues + ", substituteXName=" + this.substituteName + ")"

    companion object {
        // Reverses the alternating XOR (0x28 / 0x65) applied from the end of the string
        @JvmStatic
        fun decodeString(obj: Any): String {
            val str = obj as String
            val size = str.length
            val charArray = CharArray(size)
            var i = size - 1

            // Walks backward two characters per pass, giving the last 0x28 and the one before
            // 0x65; e.g. length 3 maps indexes 2, 1, 0 to 0x28, 0x65, 0x28.
            while (i >= 0) {
                val i2 = i - 1
                charArray[i] = (str[i].code xor 0x28).toChar()
                // For odd lengths, index 0 is the pass's last character, so the loop stops here.
                if (i2 < 0) {
                    break
                }
                i -= 2
                charArray[i2] = (str[i2].code xor 0x65).toChar()
            }

            return String(charArray)
        }
    }
}
