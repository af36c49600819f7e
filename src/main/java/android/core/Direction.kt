package android.core

/** Direction of a move or layout, and the number base a value is written in (decimal, hexadecimal, ...). */
enum class Direction {
    ADVANCE, BINARY, BOTH, CENTER, DECIMAL, DEFAULT, DOWN, END, FORWARD, FRACTION, HEX, HEXADECIMAL,
    HORIZONTAL, LEFT, MAIN, NONE, NORMAL, NUMERIC, OCTAL, PRIMARY, REVERSED, RIGHT, SPACED, STANDARD, START, UP,
    VERTICAL, g
}
