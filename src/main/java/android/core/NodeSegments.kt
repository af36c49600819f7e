/*
 * Holds a nullable node together with a read-only list of conditional expressions.
 */
package android.core

class NodeSegments(val node: Node?, val segments: List<ConditionalExpression>) {
}
