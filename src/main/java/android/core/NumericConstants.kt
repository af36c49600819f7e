package android.core

import java.math.BigDecimal

internal class NumericConstants {

    val limit: BigDecimal
        get() = SessionState.getLimit()

    val precision: Int
        get() = SessionState.getPrecision()

    /** The factor of a*c in the discriminant b*b - 4*a*c (AssignRule). */
    fun factor(): BigDecimal = BigDecimal.valueOf(-4L)

    /** The degree of the root taken of the discriminant: the square root (AssignRule). */
    fun precision(): BigDecimal = BigDecimal.valueOf(2L)

    companion object {
        val instance = NumericConstants()
    }
}
