package android.core

/** Direction of a move or layout, and the number base and kind a value is written in (decimal, hexadecimal, time, ...). */
enum class Direction {
    ADVANCE, ANGLE, BINARY, BOTH, CENTER, CURRENCY, DECIMAL, DEFAULT, DOWN, END, F, FORWARD, FRACTION, HEX, HEXADECIMAL,
    HiPER, HORIZONTAL, LEFT, MAIN, NONE, NORMAL, NUMERIC, OCTAL, PRIMARY, QUADRUPLE, REVERSED, RIGHT, SINGLE, SPACED,
    STANDARD, START, TIME, TRIPLE, UP, VERTICAL, d, g
}
