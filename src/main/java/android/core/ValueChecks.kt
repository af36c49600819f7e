package android.core

import kotlin.math.abs
import kotlin.math.floor
import kotlin.math.log10

/** Checks on plain double values, as the 3D graph ([GraphView]) picks its axis ticks with them. */
object ValueChecks {
    /** The power of ten of the value's leading digit: 2 for 123.4, -1 for 0.5. */
    @JvmStatic
    fun decimalExponent(value: Double): Int = floor(log10(abs(value))).toInt()
}
