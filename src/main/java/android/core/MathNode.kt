package android.core

/** A parsed expression (rule patterns, choices): a node of the expression tree. */
typealias MathNode = Node
