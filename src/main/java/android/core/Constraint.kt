package android.core

/**
 * A relation to solve: left side, relation operator (=, <, <=, >, >=, ...) and right side
 * (the inequality solver ConstraintFactory takes it; RootRuleResolver builds it from a relation node).
 */
class Constraint(@JvmField val left: Node, @JvmField val relation: Operator, @JvmField val right: Node) {

    fun getLeft(): Node = left

    fun getRelation(): Operator = relation

    fun getRight(): Node = right
}
