/*
 * Holds the two sides of an inequality and the operator between them.
 */
package android.core

data class InequalitySides(val left: GameNode, val relation: Operator, val right: GameNode)
