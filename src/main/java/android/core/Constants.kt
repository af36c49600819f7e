package android.core

import java.math.BigDecimal

@Suppress("FunctionName")
class RangeConstants {

    val firstConstant: BigDecimal get() = MathConstants.minValue2

    val secondConstant: BigDecimal get() = MathConstants.maxValue2
}
