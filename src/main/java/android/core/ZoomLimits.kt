package android.core

import java.math.BigDecimal

/** The bounds a graph's zoom range keeps to (BaseExpression.limits). */
class ZoomLimits(val lowerBound: BigDecimal, val upperBound: BigDecimal)
