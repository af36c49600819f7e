package android.core

import java.math.BigDecimal
import lornerix.PhysicalConstants

/** The physical constants the unit table converts with, as lornerix.PhysicalConstants holds them. */
object PhysicalConstant {
    /** Standard gravity in m/s², the factor between a mass and its weight. */
    @JvmField
    val standardGravity = Constant(PhysicalConstants.standardGravity)

    class Constant(private val value: BigDecimal) {
        fun value(): BigDecimal = value
    }
}
