package android.core

/** An operator or function node: applies its Operator kind (mode) to its children. */
typealias OpNode = GroupNode2
