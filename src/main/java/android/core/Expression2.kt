/*
 * Key description holding either a character or a numeric code plus modifier flags, which describe
 * turns into text. A non-zero ch takes precedence; otherwise code becomes a letter or digit when
 * it falls in one of two ranges, or is looked up in codeNames. The shared name tables are filled
 * once in the companion init, and equality and hashing use all three fields.
 */
package android.core

class Expression2 {
    var code: Int = 0
    var ch: Char = '\u0000'
    var flags: Int = 0

    constructor(ch: Char, flags: Int) {
        this.code = 0
        this.ch = ch
        this.flags = flags
    }

    constructor(code: Int, flags: Int) {
        this.code = code
        this.ch = '\u0000'
        this.flags = flags
    }

    /**
     * Leaves code and ch at zero, so describe falls through to the codeNames lookup for code 0.
     */
    constructor()

    /**
     * Flag bits 0x1000, 2 and 1 each add their prefix to s in that order, so a key with several
     * bits set gets every matching prefix before its name.
     */
    fun describe(): String {
        var s = ""
        if ((flags and 0x1000) != 0) {
            s = StringBuilder().append(s).append("").toString()
        }
        if ((flags and 2) != 0) {
            s = s + ""
        }
        if ((flags and 1) != 0) {
            s = s + ""
        }

        if (ch != '\u0000') {
            val name = charNames[ch]
            return if (name != null) {
                s + name
            } else {
                s + ch.toString().uppercase()
            }
        } else {
            var effectiveCode = code
            // Codes in these ranges are shown directly as characters
            if (effectiveCode >= 29 && effectiveCode <= 54) {
                // For example, code 29 becomes 65, 'A', and 54 becomes 90, 'Z'; in the next range,
                // code 7 becomes 48, '0', and 16 becomes 57, '9'.
                effectiveCode += 36
                return s + effectiveCode.toChar()
            } else if (effectiveCode >= 7 && effectiveCode <= 16) {
                effectiveCode += 41
                return s + effectiveCode.toChar()
            }

            // Codes outside both ranges must have a codeNames entry, which Assert.checkPlain
            // checks.
            val name = codeNames[effectiveCode]
            Assert.checkPlain(name != null)
            return s + name
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || this::class != other::class) return false
        other as Expression2
        return code == other.code && ch == other.ch && flags == other.flags
    }

    override fun hashCode(): Int {
        var result = code
        result = 31 * result + ch.hashCode()
        result = 31 * result + flags
        return result
    }

    companion object {
        val codeNames = HashMap<Int, String>()
        val charNames = HashMap<Char, String>()

        init {
            // Display names for codes and characters that are not shown as they are
            codeNames[111] = MessageKeys2.decodeString("")
            codeNames[67] = LayoutBounds.xorDecode("")
            codeNames[112] = MessageKeys2.decodeString("")
            codeNames[66] = LayoutBounds.xorDecode("")
            codeNames[122] = MessageKeys2.decodeString("")
            codeNames[123] = LayoutBounds.xorDecode("")
            codeNames[21] = MessageKeys2.decodeString("")
            codeNames[22] = LayoutBounds.xorDecode("")

            charNames['-'] = MessageKeys2.decodeString("")
        }
    }
}
