package android.core

/** Bit width of a word of a given number of digits in a power-of-two base. */
object BitWidth {
    @JvmStatic
    fun size(base: Direction, digits: Int): Int = digits * Integer.numberOfTrailingZeros(base.radix())
}
