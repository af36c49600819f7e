package android.core

import java.math.BigDecimal

/** The arithmetic's constants as Lookup reads them for a mixed number's whole part: the bound [BigRealMath.yBound]. */
object SpecialNode {
    val yBound: BigDecimal get() = BigRealMath.yBound
}
