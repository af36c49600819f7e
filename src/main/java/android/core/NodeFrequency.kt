/*
 * Pairs a node with a frequency in an immutable value.
 */
package android.core

data class NodeFrequency(
    val node: Node,
    val frequency: Float
)
