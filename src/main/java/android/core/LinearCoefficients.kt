/*
 * Pairs two expression nodes, alpha and beta, as an immutable value with data-class equality.
 */
package android.core

data class LinearCoefficients(
    val alpha: Node,
    val beta: Node
)
