/*
 * Decides whether an argument slot of an operator is accepted. Only fixed index sets pass:
 * FIRST_AND_THIRD accepts 0 and 2, and SECOND_ONLY accepts 1. Any other operator or index,
 * including null, gives false.
 */
package android.core

// Tells whether the given argument slot of an operator is accepted
class PermissionRules {

    fun isAllowed(op: Operator?, index: Int): Boolean {
        if (op === Operator.FIRST_AND_THIRD) {
            if (index == 0 || index == 2) {
                return true
            }
        }
        if (op === Operator.FIRST_SECOND_AND_FOURTH) {
            if (index == 0 || index == 1 || index == 3) {
                return true
            }
        }
        if (op === Operator.FIRST_ONLY || op === Operator.FIRST_ONLY_PAIRED) {
            if (index == 0) {
                return true
            }
        }
        if (op === Operator.FIRST_ONLY_SINGLE) {
            if (index == 0) {
                return true
            }
        }
        if (op === Operator.SECOND_ONLY) {
            if (index == 1) {
                return true
            }
        }
        return false
    }
}
