/*
 * Rule that parses the two matched values as doubles. It returns 0 only when base^exponent exactly
 * equals base^(base + 1), otherwise -1. For base 2 and exponent 3, both sides are 8, so it returns
 * 0.
 */
package android.core

/** Porovnavac exponentu. */
class PowerEqualityCheck : Rule() {

    override fun evaluate(node: Node, context: Context3): Int {
        val assignedList = context.matchedValues!!
        val base = assignedList.lookup("")!!.value
        val exponent = context.matchedValues!!.lookup(KeyDecoder.decodeKey(""))!!.value
        val em = DecimalMath.EMPTY_LISTENER
        val vB = em.parseDouble(context.expression, base)
        if (vB != null) {
            val vV = em.parseDouble(context.expression, exponent)
            if (vV != null) {
                val vO = Math.pow(vB, vV)
                val vE = Math.pow(vB, vB + 1.0)
                if (vO == vE) {
                    return 0
                }
            }
        }
        return -1
    }
}
