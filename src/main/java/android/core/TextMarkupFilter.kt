/*
 * Copies text while dropping spans that are gated by #-delimited marker tokens according to two
 * formatting flags. stripMarkedText walks the characters with a bit state in which bit 0 means a
 * token is being collected. Recognised tokens replace the remaining bits, which shouldEmit checks
 * against the flags for each plain character. Unrecognised tokens are re-emitted, wrapped,
 * whenever shouldEmit allows.
 */
package android.core

class TextMarkupFilter {

    fun stripMarkedText(
        text: String,
        decimalMarkDot: Boolean,
        groupingComma: Boolean
    ): String {
        val out = StringBuilder()
        // Bit 0 marks an open token, bit 1 inverts the flag test, and values 4 and 8 select the
        // decimal-mark or grouping flag as the gate.
        var state = 0
        var token = ""

        for (ch in text) {
            if (ch == '#') {
                val isOpen = (state and 1) == 1
                if (isOpen) {
                    // Closing marker: a known marker switches the filter state, any other token may be emitted
                    val markerId = token
                    when {
                        markerId == LiteralTable.decode("") -> {
                            // Each recognised marker assigns an even state, which also closes the
                            // token.
                            state = 0; token = ""; continue
                        }
                        markerId == LiteralTable.decode("") -> {
                            state = 4; token = ""; continue
                        }
                        markerId == Cursor.unscrambleText("") -> {
                            state = 8; token = ""; continue
                        }
                        markerId == Cursor.unscrambleText("") -> {
                            // Inverts the comparison used by the active filter
                            state = (state xor 2) and 1.inv(); token = ""; continue
                        }
                        markerId == LiteralTable.decode("") -> {
                            state = 6; token = ""; continue
                        }
                        markerId == Cursor.unscrambleText("") -> {
                            state = 10; token = ""; continue
                        }
                    }

                    if (shouldEmit(state, decimalMarkDot, groupingComma)) {
                        out.append("" + token + "")
                    }

                    // Only the open bit is cleared, so the current gate stays in force after an
                    // unrecognised token.
                    state = state and 1.inv()
                    token = ""
                } else {
                    // Open marker
                    state = state or 1
                    token = ""
                }
            } else {
                if ((state and 1) == 1) {
                    // If the text ends while a token is still open, the collected token is never
                    // emitted.
                    token += ch
                } else {
                    if (shouldEmit(state, decimalMarkDot, groupingComma)) {
                        out.append(ch)
                    }
                }
            }
        }

        return out.toString()
    }

    // Bits 2 and 3 pick which flag gates output; bit 1 inverts the expected flag value.
    fun shouldEmit(
        state: Int,
        decimalMarkDot: Boolean,
        groupingComma: Boolean
    ): Boolean {
        // With no gate selected (state 0 or 2), every character passes regardless of the flags.
        if ((state and 0xC) == 0) return true

        // For example, state 4 emits only when decimalMarkDot is true, and state 6 only when it is
        // false.
        val setDecimalMark = (state and 2) != 2
        if ((state and 4) == 4 && setDecimalMark == decimalMarkDot) return true
        if ((state and 8) == 8 && setDecimalMark == groupingComma) return true

        return false
    }
}
