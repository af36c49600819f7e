package android.core

/** Bit width of a word of a given number of digits in a power-of-two base. */
object BitWidth {
    @JvmStatic
    fun size(base: Direction, digits: Int): Int = digits * Integer.numberOfTrailingZeros(base.radix())
}

/** The radix of a number base: 2, 8, 16, else 10. */
fun Direction.radix(): Int = when (this) {
    Direction.BINARY -> 2
    Direction.OCTAL -> 8
    Direction.HEX, Direction.HEXADECIMAL -> 16
    else -> 10
}
