/*
 * Exposes the minimum and maximum values of BigRealMath.util as read-only properties.
 */
package android.core

import java.math.BigDecimal

@Suppress("FunctionName")
class RangeConstants {

    val firstConstant: BigDecimal get() = BigRealMath.util.minValue()

    val secondConstant: BigDecimal get() = BigRealMath.util.maxValue()
}
