/*
 * Pairs an optional owner with start and end nodes, both reassignable.
 */
package android.core

class Selection(
    @JvmField val owner: Calculator2?,
    var start: Node,
    var end: Node,
)
