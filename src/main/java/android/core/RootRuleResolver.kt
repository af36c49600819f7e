/*
 * Turns a root node into a Constraint: one-valued roots get the lower bound, exact-zero roots the
 * upper bound, and any other root a constraint built from its two sides and first operator.
 */
package android.core

class RootRuleResolver {
    fun noneRule() = ConstraintFactory.lowerBound
    fun allRule() = ConstraintFactory.upperBound
    fun ruleFor(root: Node): Constraint {
        // The one-valued test runs first, so it wins for a root that matches both tests.
        return if (NodeInspector.isOneValued(root)) {
            noneRule()
        } else if (NodeInspector.isExactZero(root)) {
            allRule()
        } else {
            Constraint(NodeInspector.leftSideOf(root), NodeInspector.firstOperator(root), NodeInspector.rightSideOf(root))
        }
    }
}
