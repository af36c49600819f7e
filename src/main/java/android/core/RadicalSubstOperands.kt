/*
 * Groups a base node with a mutable decimal bound and count.
 */
package android.core

import java.math.BigDecimal

data class RadicalSubstOperands(
    val base: Node,
    var maxExponent: BigDecimal,
    var substCount: Int,
)
