/*
 * Pairs an optional evaluator with mutable minimum and maximum decimal bounds.
 */
package android.core

import java.math.BigDecimal

class RangeBounds(
    @JvmField val domain: Evaluator?,
    var minValue: BigDecimal,
    var maxValue: BigDecimal
)
