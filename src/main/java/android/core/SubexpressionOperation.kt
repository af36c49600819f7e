package android.core

/** A part of a result that the history copies back to the editor: a node ([GameNode]). */
typealias SubexpressionOperation = GameNode
