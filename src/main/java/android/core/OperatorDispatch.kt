package android.core

/** The rule-text parser's (Formatter2's) look-ups: an operator by the symbol it is written with, and digits by number base. */
object OperatorDispatch {

    /** The operator written as [symbol], or null when no operator is written so. */
    @JvmStatic
    fun resolveFunction(symbol: String, strict: Boolean, infix: Boolean): Operator? =
        Operator.entries.firstOrNull { it.getSymbol() == symbol }

    /** True when [ch] is a digit of the base the number's prefix letter names ('b', 'o', 'x'; none for decimal). */
    @JvmStatic
    fun isDigitForBase(ch: Char, base: Char): Boolean {
        val radix = when (base) {
            'b' -> 2
            'o' -> 8
            'x' -> 16
            else -> 10
        }
        return Character.digit(ch, radix) >= 0
    }
}
