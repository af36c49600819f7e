/*
 * Decides whether a formula, which must also be a SelectionCursor, is eligible. Its result kind
 * must be VIEW and its cursor must be able to move backward or forward; when the ordering is NONE,
 * the loaded page must also be a number node that is a Constant in an exponent.
 */
package android.core

class EligibilityChecker {
    fun isEligible(formula: Formula): Boolean {
        if (formula.resultKind != EvalMode.VIEW) {
            return false
        } else {
            val cursor = formula as SelectionCursor
            if (cursor.runLoad() == Ordering.NONE) {
                val node = formula.loadedPage
                if (!Arithmetic2.isNumberNode(node))                     return false
                if (!(node as Constant).isInExponent)                     return false
           }
            return cursor.canMoveBackward() || cursor.canMoveForward()
        }
    }

    /**
     * Creates the shared NodeViewFactory on first read and returns that same one afterwards.
     */
    val instance: NodeViewFactory?
        get() {
            if (NodeViewFactory.sharedInstance == null) {
                NodeViewFactory.sharedInstance = NodeViewFactory()
            }
            return NodeViewFactory.sharedInstance
        }
}

// The page's members in the forms this check uses.
private val Formula.resultKind: EvalMode get() = getResultKind()

/** The ordering the cursor's page steps in. */
private fun SelectionCursor.runLoad(): Ordering = mode

private fun SelectionCursor.canMoveBackward(): Boolean = isCanMoveBackward
