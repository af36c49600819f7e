package android.core

/** An operator or function node: applies its Operator kind (mode) to its children. */
typealias OpNode = GroupNode2

/** The operator kind of the node (its mode), as the callers read it. */
val GroupNode2.type: Operator get() = getType()
