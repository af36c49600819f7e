/*
 * Returns 0 when the context's expression computes to State.ACTIVE and -1 otherwise; the
 * expression parameter itself is never read.
 */
package android.core

class ActivationCheck : Rule() {
    override fun evaluate(expression: Node, context: Context3): Int {
        val mode = context.expression.computeMode()
        if (mode == State.ACTIVE) {
            return 0
        }
        return -1
    }
}
