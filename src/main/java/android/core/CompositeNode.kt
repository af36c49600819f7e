package android.core

/** A list of expressions side by side: the "Group" node. */
typealias CompositeNode = CompoundExpression
