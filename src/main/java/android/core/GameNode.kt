package android.core

/** A node of the expression tree that the ADVANCED editor builds and the engine rewrites. */
typealias GameNode = Node
