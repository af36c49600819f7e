package android.core

/** A chain of operands joined by binary operators (a + b * c = d): the "BinarySequence" node. */
typealias FormulaChain = Compound

// The chain's operators as the callers reach them.

val Compound.operatorCount: Int get() = getOperatorCount()

fun Compound.getOperatorAt(index: Int) = getOperator(index)

fun Compound.setOperatorAt(index: Int, operator: Operator) = setOperator(index, operator)
