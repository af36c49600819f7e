package android.core

/** The kind of value an entry holds (plain, decimal, angle, time, hex, currency...). */
enum class Dimension {
    DEFAULT,
    NONE,
    SINGLE,
    HORIZONTAL,
    DECIMAL,
    TRIPLE,
    QUADRUPLE,
    TIME,
    HEX,
    CURRENCY,
    ANGLE,
    F,
    HiPER,
    d,
    g
}
