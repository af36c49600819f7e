package android.core

import java.math.BigDecimal

internal class NumericConstants {

    val limit: BigDecimal
        get() = SessionState.getLimit()

    val precision: Int
        get() = SessionState.getPrecision()
}
