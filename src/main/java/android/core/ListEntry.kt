/*
 * Groups a node with its index, a partial flag and an optional formatter.
 */
package android.core

class ListEntry(
    private val view: Formatter2?,
    var item: Node,
    var index: Int,
    val partial: Boolean
)
