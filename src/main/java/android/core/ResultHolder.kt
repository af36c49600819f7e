/*
 * Pairs a node with its source parser, index and selection flag.
 */
package android.core

class ResultHolder(
    val source: ExpressionParser2?,
    var item: Node,
    var index: Int,
    var selected: Boolean
)
