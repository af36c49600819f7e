/*
 * Binds the threshold expression to the matched values and returns -1 when unbound or larger than
 * one in magnitude, else classifies its sign.
 */
package android.core

import cz.syredex.utils.remoteServiceText
import java.math.BigDecimal

class ItemComparator(val threshold : Expression?) : Rule() {

    override fun evaluate(node: Node, context: Context3): Int {
        // If the absolute value is greater than one, it never matches.
        val values = context.matchedValues!!
        val decimal = threshold!!.numericBinding(values, remoteServiceText(""))
        if (null == decimal) return -1
        if (decimal.abs().compareTo(BigDecimal.ONE) >= 1) return -1

        val decimal1 = threshold!!.numericBinding(context.matchedValues, "")
        if (decimal1 == null) return -1
        val compareTo = decimal1?.compareTo(BigDecimal.ZERO)
        // For example, -0.5 gives 0, zero gives 1 and 0.25 gives 2.
        return when {
            compareTo!! < 0 -> 0
            0 == compareTo  -> 1
            else            -> 2
        }
    }
}
