package android.core

/** Direction of a move or layout, and the number base and kind a value is written in (decimal, hexadecimal, time, ...). */
enum class Direction {
    ADVANCE, ANGLE, BINARY, BOTH, CENTER, CURRENCY, DECIMAL, DEFAULT, DOWN, END, F, FORWARD, FRACTION, HEX, HEXADECIMAL,
    HiPER, HORIZONTAL, LEFT, MAIN, NONE, NORMAL, NUMERIC, OCTAL, PRIMARY, QUADRUPLE, REVERSED, RIGHT, SINGLE, SPACED,
    STANDARD, START, TIME, TRIPLE, UP, VERTICAL, d, g;

    /**
     * How a typed number's base ranks when two parts join (EditableNumber keeps the higher): its radix
     * (binary 2, octal 8, decimal 10, hexadecimal 16); no written base (DEFAULT and the rest) ranks lowest.
     */
    fun rank(): Int = when (this) {
        BINARY -> 2
        OCTAL -> 8
        DECIMAL -> 10
        HEX, HEXADECIMAL -> 16
        else -> 0
    }
}
